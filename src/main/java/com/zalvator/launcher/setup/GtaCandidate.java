package com.zalvator.launcher.setup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/// Все, что об одном пакете игры узнали через pm. Решения здесь не принимается.

public final class GtaCandidate
{
	/**
	 * Also listed first in GameLocator.KNOWN_PACKAGES.
	 */
	public static final String PLAY_PACKAGE = "com.rockstargames.gtasa";

	public static final String ABI_ARM64 = "arm64-v8a";
	public static final String ABI_ARM32 = "armeabi-v7a";

	public final String packageName;
	public String label = "";
	public String versionName = "";
	public long versionCode;

	/// Definitive Edition: по имени пакета или по libUE4/libUnreal в APK

	public boolean definitiveEdition;

	/// ABI → SHA-256 libGame.so; "" — библиотека есть, но хэш не посчитан

	public final Map<String, String> libGameSha = new LinkedHashMap<> ();

	/// Места, где может лежать libGame.so.

	public String nativeLibraryDir;
	public final List<String> apks = new ArrayList<> ();

	/// Где лежат данные игры.

	public final List<DataSourceInfo> dataSources = new ArrayList<> ();

	public String installer; // пакет, поставивший приложение

	public GtaCandidate ( String packageName )
	{
		this.packageName = packageName;
	}

	/**
	 * This is a package-name prefix check only; the installer plays no part.
	 */
	public boolean rockstar ()
	{
		return packageName.startsWith ( "com.rockstargames." );
	}

	/**
	 * True even when the hash is "", meaning the library is present but not hashed.
	 */
	public boolean has64 ()
	{
		return libGameSha.containsKey ( ABI_ARM64 );
	}

	public boolean has32 ()
	{
		return libGameSha.containsKey ( ABI_ARM32 );
	}


	public enum Store
	{
		/// Google Play

		GOOGLE_PLAY,

		/// Amazon

		AMAZON,

		/// Galaxy Store

		GALAXY_STORE,

		/// Huawei AppGallery

		APPGALLERY,

		/// установщик пакетов: APK поставлен из файла

		FILE,

		/// что-то еще

		OTHER,

		/// установщик не указан

		UNKNOWN
	}


	public Store store ()
	{
		return storeOf ( installer );
	}


	/**
	 * Listed installer names match exactly and case-sensitively. The packageinstaller fallback
	 * ignores case.
	 */
	public static Store storeOf ( String installer )
	{
		if ( installer == null || installer.isEmpty () )
			return Store.UNKNOWN;
		switch ( installer )
		{
		case "com.android.vending":
			return Store.GOOGLE_PLAY;
		case "com.amazon.venezia":
			return Store.AMAZON;
		case "com.sec.android.app.samsungapps":
			return Store.GALAXY_STORE;
		case "com.huawei.appmarket":
			return Store.APPGALLERY;
		case "com.google.android.packageinstaller":
		case "com.android.packageinstaller":
		case "com.android.shell":
			return Store.FILE;
		default:
			// прочие установщики с packageinstaller в имени тоже считаем установкой из файла
			return installer.toLowerCase ( Locale.ROOT ).contains ( "packageinstaller" ) ? Store.FILE : Store.OTHER;
		}
	}

	/**
	 * The name check needs no entries. The entry check ignores case, so "lib/arm64-v8a/libUE4.so"
	 * matches.
	 */
	public static boolean looksDefinitive ( String packageName, Collection<String> apkEntries )
	{
		if ( packageName.toLowerCase ( Locale.ROOT ).contains ( "definitiveedition" )
				|| packageName.toLowerCase ( Locale.ROOT ).contains ( "gtasade" ) )
			return true;
		for ( String name : apkEntries )
		{
			String n = name.toLowerCase ( Locale.ROOT );
			if ( n.startsWith ( "lib/" ) && ( n.endsWith ( "/libue4.so" ) || n.endsWith ( "/libunreal.so" ) ) )
				return true;
		}
		return false;
	}

	/// Первый пригодный источник данных, или null.

	public DataSourceInfo ownData ()
	{
		// The list order decides, and GameLocator adds the APK source first.
		for ( DataSourceInfo d : dataSources )
			if ( d.usable () )
				return d;
		return null;
	}

	@Override
	public String toString ()
	{
		// Shows only which ABIs carry libGame, not their hashes.
		return packageName + " " + versionName + " (" + versionCode + ") libGame="
				+ libGameSha.keySet () + " installer=" + installer
				+ ( definitiveEdition ? " DE" : "" ) + " data=" + dataSources;
	}
}

/*
 * Finds installed copies of the game and folders holding its data, and bundles them into a Scan
 * classified by GtaDetection. scan first builds a package list from KNOWN_PACKAGES plus launcher
 * apps that carry libGame.so. inspect then reads each package's metadata, APK entry names and
 * libGame.so hashes, and for non-DE builds the data in the APK, OBB or Android/data. Next come the
 * user-chosen SAF tree and the launcher's own storage folder. The chosen tree URI is shared
 * through SharedPreferences: setUserFolder writes it, and userFolder and userFolderInfo read it.
 */
package com.zalvator.launcher.setup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zalvator.launcher.util.GameData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class GameLocator
{
	/**
	 * Result of one scan: the pm candidates, the folder sources, and the classification computed
	 * from exactly those two lists.
	 */
	public static final class Scan
	{
		public final List<GtaCandidate> candidates;    // находки pm'ом
		public final List<DataSourceInfo> folders;     // свои и выбранная папка
		public final GtaDetection.Result result;

		Scan ( List<GtaCandidate> c, List<DataSourceInfo> f, GtaDetection.Result r )
		{
			// Both lists are wrapped as read-only views, not copied, so the lists handed in must
			// not be changed afterwards.
			candidates = Collections.unmodifiableList ( c );
			folders = Collections.unmodifiableList ( f );
			result = r;
		}

		static Scan empty ()
		{
			List<GtaCandidate> c = new ArrayList<> ();
			List<DataSourceInfo> f = new ArrayList<> ();
			// Gives a Scan whose result is whatever classify returns for no candidates and no
			// folders, using the same fixed string that scan passes.
			return new Scan ( c, f, GtaDetection.classify ( c, f, "4c6a7445e30b27afdda781302e4db9bac89c28fc1181b68b1eef16f84d6a282e" ) );
		}

		/// Выбранная пользователем папка, или null.

		public DataSourceInfo userFolder ()
		{
			// userFolderInfo yields at most one USER_FOLDER entry, and scan adds it first, so the
			// first match is the only one.
			for ( DataSourceInfo f : folders )
				if ( f.kind == DataSourceInfo.Kind.USER_FOLDER )
					return f;
			return null;
		}

		@Override
		public String toString ()
		{
			return result + " folders=" + folders;
		}
	}

	private static final String TAG = "GameLocator";

	/// Пакеты, которые проверяются напрямую, до поиска по лаунчер-активностям.

	static final String[] KNOWN_PACKAGES = { GtaCandidate.PLAY_PACKAGE, "com.netflix.NGP.GTASanAndreasDefinitiveEdition" };

	private static final String PREFS = "gta_locator";
	private static final String KEY_TREE = "data_tree";

	public static final String DATA_COMPLETE = "amrp_data.txt";

	private GameLocator () {}

	/// Папка, которую пользователь сам указал.

	public static Uri userFolder ( Context context )
	{
		// Stored as the URI's string form under KEY_TREE; null until setUserFolder has run once.
		String s = prefs ( context ).getString ( KEY_TREE, null );
		return s == null ? null : Uri.parse ( s );
	}

	/// Запоминает папку и разрешение пользоваться ею; прошлое снимается.

	public static void setUserFolder ( Context context, Uri tree )
	{
		Uri previous = userFolder ( context );
		try
		{
			// A persisted grant keeps read access across restarts. If it can't be taken, the URI
			// is still saved, and userFolderInfo later reports it unreadable because no matching
			// persisted grant exists.
			context.getContentResolver ().takePersistableUriPermission ( tree, Intent.FLAG_GRANT_READ_URI_PERMISSION );
		}
		catch ( SecurityException e )
		{
			Log.w ( TAG, "cannot keep access to " + tree + ": " + e.getMessage () );
		}
		// The old grant is released only for a different URI; releasing the same URI would drop
		// the grant just taken.
		if ( previous != null && !previous.equals ( tree ) )
		{
			try
			{
				context.getContentResolver ().releasePersistableUriPermission ( previous, Intent.FLAG_GRANT_READ_URI_PERMISSION );
			}
			catch ( SecurityException ignored ) {}
		}
		// apply writes to disk in the background, but the in-memory preferences are updated at
		// once, so userFolder sees the new tree immediately.
		prefs ( context ).edit ().putString ( KEY_TREE, tree.toString () ).apply ();
	}

	private static SharedPreferences prefs ( Context context )
	{
		return context.getSharedPreferences ( PREFS, Context.MODE_PRIVATE );
	}

	/// Ищет установленные пакеты игры и папки с данными.

	public static Scan scan ( Context context )
	{
		long t = System.currentTimeMillis ();
		List<GtaCandidate> candidates = new ArrayList<> ();
		// Packages are inspected one at a time; an exception, for example a package removed
		// mid-scan, is logged and skipped, so the other candidates survive.
		for ( String pkg : packagesToCheck ( context ) )
		{
			try
			{
				GtaCandidate c = inspect ( context, pkg );
				if ( c != null )
					candidates.add ( c );
			}
			catch ( Exception e )
			{
				Log.w ( TAG, "cannot inspect " + pkg + ": " + e );
			}
		}

		List<DataSourceInfo> folders = new ArrayList<> ();
		// The user folder goes before the own folder, which keeps Scan.userFolder's first-match
		// lookup simple.
		DataSourceInfo user = userFolderInfo ( context );
		if ( user != null )
			folders.add ( user );
		DataSourceInfo own = ownFolderInfo ( context );
		if ( own != null )
			folders.add ( own );

		GtaDetection.Result result = GtaDetection.classify ( candidates, folders, "4c6a7445e30b27afdda781302e4db9bac89c28fc1181b68b1eef16f84d6a282e" );
		Log.i ( TAG, "scan in " + ( System.currentTimeMillis () - t ) + " ms: " + result );
		for ( GtaCandidate c : candidates )
			Log.i ( TAG, "  " + c );
		return new Scan ( candidates, folders, result );
	}

	private static Set<String> packagesToCheck ( Context context )
	{
		PackageManager pm = context.getPackageManager ();
		// LinkedHashSet keeps the known packages first and stops a known package from being added
		// again by the launcher pass.
		Set<String> out = new LinkedHashSet<> ();
		for ( String pkg : KNOWN_PACKAGES )
		{
			try
			{
				// Used only as a presence check: NameNotFoundException means the package isn't
				// installed.
				pm.getApplicationInfo ( pkg, 0 );
				out.add ( pkg );
			}
			catch ( PackageManager.NameNotFoundException ignored ) {}
		}
		Intent launcher = new Intent ( Intent.ACTION_MAIN ).addCategory ( Intent.CATEGORY_LAUNCHER );
		List<ResolveInfo> activities = pm.queryIntentActivities ( launcher, 0 );
		for ( ResolveInfo ri : activities )
		{
			if ( ri.activityInfo == null )
				continue;
			ApplicationInfo ai = ri.activityInfo.applicationInfo;
			// Skips this launcher itself and packages already in the set.
			if ( ai == null || out.contains ( ai.packageName ) || ai.packageName.equals ( context.getPackageName () ) )
				continue;
			// Pure system apps are skipped, but updated system apps are still examined: SYSTEM
			// without UPDATED_SYSTEM_APP means skip.
			if ( ( ai.flags & ApplicationInfo.FLAG_SYSTEM ) != 0 && ( ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP ) == 0 )
				continue;
			if ( carriesLibGame ( ai ) )
				out.add ( ai.packageName );
		}
		return out;
	}

	private static boolean carriesLibGame ( ApplicationInfo ai )
	{
		// The extracted library directory is checked first because it costs one stat. Otherwise
		// each APK zip is opened and searched for either ABI's entry, and unreadable APKs are
		// ignored.
		if ( ai.nativeLibraryDir != null && new File ( ai.nativeLibraryDir, "libGame.so" ).isFile () )
			return true;
		for ( String apk : apks ( ai ) )
		{
			try ( ZipFile zip = new ZipFile ( apk ) )
			{
				if ( zip.getEntry ( "lib/arm64-v8a/libGame.so" ) != null )
					return true;
				if ( zip.getEntry ( "lib/armeabi-v7a/libGame.so" ) != null )
					return true;
			}
			catch ( IOException ignored ) {}
		}
		return false;
	}

	/**
	 * Base APK followed by any split APKs, since native libraries may sit in a split.
	 */
	private static List<String> apks ( ApplicationInfo ai )
	{
		List<String> out = new ArrayList<> ();
		if ( ai.sourceDir != null )
			out.add ( ai.sourceDir );
		if ( ai.splitSourceDirs != null )
			Collections.addAll ( out, ai.splitSourceDirs );
		return out;
	}

	/// Читает метаданные, данные и libGame.so, если отдаст pm.

	private static GtaCandidate inspect ( Context context, String pkg ) throws Exception
	{
		PackageManager pm = context.getPackageManager ();
		// Throws NameNotFoundException if the package vanished after packagesToCheck; scan catches
		// it.
		PackageInfo info = pm.getPackageInfo ( pkg, 0 );
		ApplicationInfo ai = pm.getApplicationInfo ( pkg, 0 );

		GtaCandidate c = new GtaCandidate ( pkg );
		CharSequence label = pm.getApplicationLabel ( ai );
		c.label = label == null ? "" : label.toString ();
		c.versionName = info.versionName != null ? info.versionName : "";
		c.versionCode = info.getLongVersionCode ();
		c.installer = installer ( pm, pkg );
		c.apks.addAll ( apks ( ai ) );
		c.nativeLibraryDir = ai.nativeLibraryDir;

		// One list of file entry names across all APKs serves three uses: DE detection, libGame
		// presence and the APK data layout check.
		List<String> entryNames = new ArrayList<> ();
		for ( String apk : c.apks )
		{
			try ( ZipFile zip = new ZipFile ( apk ) )
			{
				Enumeration<? extends ZipEntry> en = zip.entries ();
				while ( en.hasMoreElements () )
				{
					ZipEntry e = en.nextElement ();
					if ( !e.isDirectory () )
						entryNames.add ( e.getName () );
				}
			}
			catch ( IOException e )
			{
				Log.w ( TAG, "cannot read " + apk + ": " + e.getMessage () );
			}
		}

		c.definitiveEdition = GtaCandidate.looksDefinitive ( pkg, entryNames );
		// Хэш считается только для arm64 и не для DE; для остального отмечается лишь наличие.
		boolean fast = !c.definitiveEdition;

		// For a non-DE build with both ABIs, arm64-v8a gets a hex digest and armeabi-v7a gets "".
		// For a DE build, every ABI present gets "".
		for ( String abi : new String[] { GtaCandidate.ABI_ARM64, GtaCandidate.ABI_ARM32 } )
		{
			String sha = libGameSha ( c, abi, entryNames, fast && abi.equals ( GtaCandidate.ABI_ARM64 ) );
			// A null result means the library is absent, so only present ABIs become map keys;
			// has64 and has32 depend on that.
			if ( sha != null )
				c.libGameSha.put ( abi, sha );
		}

		if ( !c.definitiveEdition )
		{
			// Данные прямо в APK; если их там нет — смотрим OBB и Android/data.
			ZipDataSource apkData = new ZipDataSource ( c.apks );
			// The APK source is always added first for non-DE builds, even when unusable, so
			// ownData prefers it whenever it is usable.
			DataSourceInfo inApk = new DataSourceInfo ( DataSourceInfo.Kind.APK, pkg, true, DataLayout.check ( entryNames ) );
			inApk.source = apkData;
			inApk.ownerPackage = pkg;
			c.dataSources.add ( inApk );
			if ( !inApk.usable () )
			{
				DataSourceInfo obb = obbInfo ( pkg );
				if ( obb != null )
					c.dataSources.add ( obb );
				DataSourceInfo files = appFolderInfo ( context, pkg );
				if ( files != null )
					c.dataSources.add ( files );
			}
		}
		return c;
	}

	private static String installer ( PackageManager pm, String pkg )
	{
		try
		{
			// On API 30+ the installing package is taken, falling back to the initiating one. Any
			// failure gives null, which storeOf maps to UNKNOWN.
			if ( Build.VERSION.SDK_INT >= 30 )
			{
				InstallSourceInfo isi = pm.getInstallSourceInfo ( pkg );
				String installing = isi.getInstallingPackageName ();
				return installing != null ? installing : isi.getInitiatingPackageName ();
			}
			//noinspection deprecation
			return pm.getInstallerPackageName ( pkg );
		}
		catch ( Exception ignored )
		{
			return null;
		}
	}

	/// null — такого libGame нет, "" — есть, но хэш не посчитан.

	private static String libGameSha ( GtaCandidate c, String abi, List<String> entryNames, boolean fast )
	{
		// For example, abi "arm64-v8a" gives "lib/arm64-v8a/libGame.so".
		String entryName = "lib/" + abi + "/libGame.so";
		boolean inApk = entryNames.contains ( entryName );
		// Last segment of nativeLibraryDir, for example ".../lib/arm64" gives "arm64"; a null
		// directory gives "", which matches neither ABI.
		String dirAbi = c.nativeLibraryDir == null ? "" : new File ( c.nativeLibraryDir ).getName ();
		// каталог нативных библиотек назван по ABI: arm64 или arm
		boolean inDir = dirAbi.equals ( abi.equals ( GtaCandidate.ABI_ARM64 ) ? "arm64" : "arm" ) && new File ( c.nativeLibraryDir, "libGame.so" ).isFile ();
		if ( !inApk && !inDir )
			return null;
		// Without fast, presence is recorded as "" and no bytes are read.
		if ( !fast )
			return "";
		try
		{
			// The extracted file is preferred. If it is missing or unreadable, the first APK
			// holding the entry is hashed instead.
			if ( inDir && new File ( c.nativeLibraryDir, "libGame.so" ).canRead () )
			{
				try ( InputStream in = new FileInputStream ( new File ( c.nativeLibraryDir, "libGame.so" ) ) )
				{
					return sha256 ( in );
				}
			}
			for ( String apk : c.apks )
			{
				try ( ZipFile zip = new ZipFile ( apk ) )
				{
					ZipEntry e = zip.getEntry ( entryName );
					if ( e == null )
						continue;
					try ( InputStream in = zip.getInputStream ( e ) )
					{
						return sha256 ( in );
					}
				}
			}
			// Present but found nowhere readable: presence only.
			return "";
		}
		catch ( Exception e )
		{
			Log.w ( TAG, "cannot hash " + entryName + " of " + c.packageName + ": " + e );
			// Any read or digest failure still records presence, as "".
			return "";
		}
	}

	private static DataSourceInfo obbInfo ( String pkg )
	{
		// dir.list returns null both when the folder is missing and when access is denied; both
		// cases become an unreadable OBB entry.
		File dir = new File ( Environment.getExternalStorageDirectory (), "Android/obb/" + pkg );
		String where = "Android/obb/" + pkg;
		String[] names = dir.list ();
		if ( names == null )
			return DataSourceInfo.unreadable ( DataSourceInfo.Kind.OBB, where );
		List<String> archives = DataLayout.orderArchives ( Arrays.asList ( names ) );
		// No archives chosen by orderArchives means no OBB source at all.
		if ( archives.isEmpty () )
			return null;
		List<String> paths = new ArrayList<> ();
		for ( String a : archives )
			paths.add ( new File ( dir, a ).getAbsolutePath () );
		ZipDataSource zip = new ZipDataSource ( paths );
		try
		{
			DataLayout.Result r = DataLayout.check ( DataSource.names ( zip.list () ) );
			// The location names the last archive in the ordered list.
			DataSourceInfo info = new DataSourceInfo ( DataSourceInfo.Kind.OBB, where + "/" + archives.get ( archives.size () - 1 ), true, r );
			info.source = zip;
			info.ownerPackage = pkg;
			return info;
		}
		catch ( IOException | SecurityException e )
		{
			return DataSourceInfo.unreadable ( DataSourceInfo.Kind.OBB, where );
		}
		finally
		{
			// Runs on success and on failure, after listing.
			zip.close ();
		}
	}

	private static DataSourceInfo appFolderInfo ( Context context, String pkg )
	{
		File dir = new File ( Environment.getExternalStorageDirectory (), "Android/data/" + pkg + "/files" );
		String where = "Android/data/" + pkg + "/files";
		String[] content = dir.list ();
		if ( content == null )
			// на API 30+ пустой ответ считаем отказом в доступе, а не отсутствием данных
			return Build.VERSION.SDK_INT >= 30 ? DataSourceInfo.unreadable ( DataSourceInfo.Kind.APP_FOLDER, where ) : null;
		FolderDataSource src = new FolderDataSource ( dir );
		DataLayout.Result r = DataLayout.check ( DataSource.names ( src.list () ) );
		// A listing where check finds no prefix is treated as no data here.
		if ( r.prefix == null )
			return null;
		DataSourceInfo info = new DataSourceInfo ( DataSourceInfo.Kind.APP_FOLDER, where, true, r );
		info.source = src;
		info.ownerPackage = pkg;
		return info;
	}

	private static DataSourceInfo userFolderInfo ( Context context )
	{
		Uri tree = userFolder ( context );
		if ( tree == null )
			return null;
		// The last path segment is used for display, falling back to the whole URI.
		String where = tree.getLastPathSegment () == null ? tree.toString () : tree.getLastPathSegment ();

		boolean granted = false;
		// Access counts only when a persisted read grant matches this exact URI; without one the
		// tree is never listed.
		for ( UriPermission p : context.getContentResolver ().getPersistedUriPermissions () )
			if ( p.getUri ().equals ( tree ) && p.isReadPermission () )
				granted = true;
		if ( !granted )
			return DataSourceInfo.unreadable ( DataSourceInfo.Kind.USER_FOLDER, where );

		SafTreeDataSource saf = new SafTreeDataSource ( context.getContentResolver (), tree );
		try
		{
			List<DataSource.Entry> entries = saf.list ();
			DataLayout.Result direct = DataLayout.check ( DataSource.names ( entries ) );
			// A valid layout at the top level wins before any zip is opened.
			if ( direct.valid () )
			{
				DataSourceInfo info = new DataSourceInfo ( DataSourceInfo.Kind.USER_FOLDER, where, true, direct );
				info.source = saf;
				return info;
			}
			// В папке бывают и zip; проверяем и их — так же, как OBB.
			List<String> zips = DataLayout.orderArchives ( DataSource.names ( entries ) );
			if ( !zips.isEmpty () )
			{
				// Entries are gathered in orderArchives order by matching names.
				List<DataSource.Entry> chosen = new ArrayList<> ();
				for ( String name : zips )
					for ( DataSource.Entry e : entries )
						if ( e.name.equals ( name ) )
							chosen.add ( e );
				SafZipDataSource inZip = new SafZipDataSource ( saf, chosen );
				try
				{
					DataLayout.Result r = DataLayout.check ( DataSource.names ( inZip.list () ) );
					// The zip result is returned only when valid; otherwise control falls through
					// to the plain folder with the direct result.
					DataSourceInfo info = new DataSourceInfo ( DataSourceInfo.Kind.USER_FOLDER, where + "/" + zips.get ( zips.size () - 1 ), true, r );
					info.source = inZip;
					if ( r.valid () )
						return info;
				}
				finally
				{
					inZip.close ();
				}
			}
			// Полной сборки нет — отдаём папку с результатом проверки как есть.
			DataSourceInfo info = new DataSourceInfo ( DataSourceInfo.Kind.USER_FOLDER, where, true, direct );
			info.source = saf;
			return info;
		}
		catch ( IOException e )
		{
			Log.w ( TAG, "chosen folder: " + e.getMessage () );
			return DataSourceInfo.unreadable ( DataSourceInfo.Kind.USER_FOLDER, where );
		}
	}

	private static DataSourceInfo ownFolderInfo ( Context context )
	{
		File dir = new File ( GameData.storageDir ( context ) );
		// без маркера amrp_data.txt своя папка не учитывается
		if ( !new File ( dir, DATA_COMPLETE ).isFile () )
			return null;
		FolderDataSource src = new FolderDataSource ( dir );
		// The marker file's presence is required above, but the layout check result is kept
		// whatever it says.
		DataSourceInfo info = new DataSourceInfo ( DataSourceInfo.Kind.OWN_FOLDER, dir.getAbsolutePath (), true, DataLayout.check ( DataSource.names ( src.list () ) ) );
		info.source = src;
		return info;
	}

	/**
	 * Streams the input in 64 KiB chunks; the caller owns and closes the stream.
	 */
	static String sha256 ( InputStream in ) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance ( "SHA-256" );
		byte[] buf = new byte[ 64 * 1024 ];
		for ( int n; ( n = in.read ( buf ) ) > 0; )
			md.update ( buf, 0, n );
		StringBuilder sb = new StringBuilder ();
		for ( byte b : md.digest () )
			sb.append ( String.format ( Locale.ROOT, "%02x", b ) );
		return sb.toString ();
	}
}

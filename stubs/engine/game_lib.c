/*
 * Stand-in for the game engine's own libraries (GameData.GAME_LIBS: libc++_shared.so,
 * libopenal.so, libVendor_mpg123.so, libGame.so). The engine is not rebuilt here: each of
 * these is built from this file as an empty shared object, so that GameData can load them.
 */

/*
 * Maps the ordinals of four enums to case numbers from 1 upward, for example
 * PLAYER_STATE[Playing.ordinal()] is 3 and REPEAT_MODE[ALL_TRACKS.ordinal()] is 3; entries not
 * listed stay 0. Each assignment sits in its own try that swallows NoSuchFieldError, so a constant
 * missing at run time leaves its slot 0 instead of failing class initialisation, and the remaining
 * entries are still filled. The order of the static steps matters only in that each array is
 * created before its own entries are set.
 */
package com.galvelio.diniya16;

final class EnumSwitchMap
{

	static final int PLAYLIST_MODE[] = new int[PlaylistMode.values().length];
	/**
	 * These arrays are sized from values() inside the static block, after the PlaylistMode map is
	 * filled.
	 */
	static final int PLAYLIST_STATUS[];
	static final int PLAYER_STATE[];
	static final int REPEAT_MODE[];
	
	static
	{
		try
		{
			PLAYLIST_MODE[ PlaylistMode.SEQUENTIAL.ordinal() ] = 1;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			PLAYLIST_MODE[ PlaylistMode.SHUFFLE.ordinal() ] = 2;
		}
		catch ( NoSuchFieldError e )
		{
		}
		PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
		try
		{
			PLAYLIST_STATUS[ PlaylistStatus.ERROR_SAVING.ordinal() ] = 1;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			PLAYLIST_STATUS[ PlaylistStatus.ERROR_LOADING.ordinal() ] = 2;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			PLAYLIST_STATUS[ PlaylistStatus.ERROR_EXPANDING.ordinal() ] = 3;
		}
		catch ( NoSuchFieldError e )
		{
		}
		PLAYER_STATE = new int[PlayerState.values().length];
		try
		{
			PLAYER_STATE[ PlayerState.Preparing.ordinal() ] = 1;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			PLAYER_STATE[ PlayerState.Stopped.ordinal() ] = 2;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			PLAYER_STATE[ PlayerState.Playing.ordinal() ] = 3;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			PLAYER_STATE[ PlayerState.Paused.ordinal() ] = 4;
		}
		catch ( NoSuchFieldError e )
		{
		}
		REPEAT_MODE = new int[RepeatMode.values().length];
		try
		{
			REPEAT_MODE[ RepeatMode.OFF.ordinal() ] = 1;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			REPEAT_MODE[ RepeatMode.ONE_TRACK.ordinal() ] = 2;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			REPEAT_MODE[ RepeatMode.ALL_TRACKS.ordinal() ] = 3;
		}
		catch ( NoSuchFieldError e )
		{
		}
	}
	
}

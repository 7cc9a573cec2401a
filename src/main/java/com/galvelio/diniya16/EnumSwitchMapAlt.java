package com.galvelio.diniya16;

/**
 * Maps each enum constant's ordinal to a fixed case number, starting at 1. A constant that is not
 * listed keeps the value 0.
 */
final class EnumSwitchMapAlt
{

	static final int $SwitchMap$com$galvelio$diniya16$PlaylistMode[] = new int[PlaylistMode.values().length];
	/**
	 * These arrays are sized from values() inside the static block, after the PlaylistMode map is
	 * filled.
	 */
	static final int $SwitchMap$com$galvelio$diniya16$PlaylistStatus[];
	static final int $SwitchMap$com$galvelio$diniya16$PlayerState[];
	static final int $SwitchMap$com$galvelio$diniya16$RepeatMode[];
	
	/**
	 * Each entry is set in its own try block. A missing constant throws NoSuchFieldError, which is
	 * swallowed, so the remaining entries are still filled.
	 */
	static
	{
		try
		{
			$SwitchMap$com$galvelio$diniya16$PlaylistMode[ PlaylistMode.SEQUENTIAL.ordinal() ] = 1;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			$SwitchMap$com$galvelio$diniya16$PlaylistMode[ PlaylistMode.SHUFFLE.ordinal() ] = 2;
		}
		catch ( NoSuchFieldError e )
		{
		}
		// Each array is allocated just before its entries are set, so it is never null when
		// filled.
		$SwitchMap$com$galvelio$diniya16$PlaylistStatus = new int[PlaylistStatus.values().length];
		try
		{
			$SwitchMap$com$galvelio$diniya16$PlaylistStatus[ PlaylistStatus.ERROR_SAVING.ordinal() ] = 1;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			$SwitchMap$com$galvelio$diniya16$PlaylistStatus[ PlaylistStatus.ERROR_LOADING.ordinal() ] = 2;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			$SwitchMap$com$galvelio$diniya16$PlaylistStatus[ PlaylistStatus.ERROR_EXPANDING.ordinal() ] = 3;
		}
		catch ( NoSuchFieldError e )
		{
		}
		$SwitchMap$com$galvelio$diniya16$PlayerState = new int[PlayerState.values().length];
		try
		{
			$SwitchMap$com$galvelio$diniya16$PlayerState[ PlayerState.Preparing.ordinal() ] = 1;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			$SwitchMap$com$galvelio$diniya16$PlayerState[ PlayerState.Stopped.ordinal() ] = 2;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			$SwitchMap$com$galvelio$diniya16$PlayerState[ PlayerState.Playing.ordinal() ] = 3;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			$SwitchMap$com$galvelio$diniya16$PlayerState[ PlayerState.Paused.ordinal() ] = 4;
		}
		catch ( NoSuchFieldError e )
		{
		}
		$SwitchMap$com$galvelio$diniya16$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$galvelio$diniya16$RepeatMode[ RepeatMode.OFF.ordinal() ] = 1;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			$SwitchMap$com$galvelio$diniya16$RepeatMode[ RepeatMode.ONE_TRACK.ordinal() ] = 2;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			$SwitchMap$com$galvelio$diniya16$RepeatMode[ RepeatMode.ALL_TRACKS.ordinal() ] = 3;
		}
		catch ( NoSuchFieldError e )
		{
		}
	}
	
}

/*
 * Contract through which PlayerCore drives every source. PlayerCore calls InitParam with the url,
 * the stream type and itself, runs Play on a thread of its own, and calls Stop to end it. It reads
 * progress through GetSourceState and sends camera control through SetPtzEx.
 */
package com.Player.Source;

import com.Player.Core.PlayerCore;

/**
 * What PlayerCore asks of every source. States: see AcLive.GetDescription.
 */
public interface SourceInterface {
	public boolean InitParam(String tempPlayUrl, int tempStreamType, PlayerCore obj);
	public boolean Play();
	public void Stop();
	public void Pause();
	public void Resume();
	public boolean SeekFilePos(int SeekTime, int SeekType);
	public int GetFileAllTime();
	public int GetChanelnum();
	public void SetPtz(int PtzCmd, int PtzData);
	public void SetPtzEx(int PtzCmd, int PtzData);
	public void GetCurrentVideoFrame();
	public void Source_GetCurrentVideoFrame();
	public int GetSourceState();
	public void SetSourceState(int tempStatu);
}

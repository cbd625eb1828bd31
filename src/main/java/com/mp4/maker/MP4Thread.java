/*
 * Collects H.264 frames in memory and writes them out as one MP4 file. writeQueue checks the type
 * of each buffer's first NAL unit, rewrites its 4-byte start codes in place as length fields
 * (through getOneFrame or getPFrame) and queues the result. getOneFrame also keeps the latest SPS
 * and PPS payloads, which WriteMP4 passes to MP4Chunk along with the queued frames in queue order.
 * Call initMP4Writer before WriteMP4 unless the default 352x288 at 5 fps is wanted.
 */
package com.mp4.maker;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class MP4Thread {
    public int width = 352;
	public int height = 288;
	public int FPS = 5;
	/**
	 * Static, so one setting covers every instance; when false, WriteMP4 passes DesInfo instead of
	 * SPS and PPS.
	 */
	public static boolean isH264 = true;
	/**
	 * SPS and PPS hold copies of the NAL payloads, without the start code, from the latest key
	 * frame that carried them.
	 */
	byte[] SPS,PPS,DesInfo;//get SPS PPS frame
	public Vector<SourceFrame> frameQueueVector = new Vector<SourceFrame>();
	public static final int CHUNK_SIZE = 2 * 1024 * 1024;
	public static final short MAX_GOP_SIZE = 500;
	public MP4Chunk _mp4Chunk;
	public MP4Thread() {
	}	
	public void initMP4Writer(int w,int h,int f){
		 this.width = w;
		 this.height = h;
		 this.FPS = f;
	}
	public void writeQueue(byte[] src){
		boolean b;
		SourceFrame frame=new SourceFrame();	
		int startIndex=OWSPUtil.getFirstNalu(src);
	    // The NAL type is the low five bits of the header byte just past a 4-byte start code, e.g.
	    // 0x67 & 0x1f = 7 (SPS).
	    int flag=src[startIndex+4]&0x1f;
		// Types 5, 6, 7 and 8 mark a key frame (type 0); anything else takes the non-key path
		// (type 1), which rescans from the buffer start.
		b= ((flag==5)|(flag==6)|(flag==7)|(flag==8));
		if(b){
			frame.type=0;
			frame.iData=getOneFrame(src,startIndex,src.length);
			frameQueueVector.add(frame);
		}
		else{
			frame.type=1;
			frame.iData=getPFrame(src,src.length);
			frameQueueVector.add(frame);
		}
	}
	
	

	public int GetFrameVectorChunkSize() {
		int VectorChunkSize = 0;
		for (int i = 0; i < frameQueueVector.size(); i++) {
			SourceFrame mSourceFrame = frameQueueVector.get(i);
			VectorChunkSize += mSourceFrame.iData.length;
		}
		return VectorChunkSize;
	}

	/**
	 * With an empty queue this returns false and writes no file. Otherwise the queue is cleared
	 * before the file write, and a failed write returns false.
	 */
	public boolean WriteMP4(String mp4Path) {
		boolean bReturn = false;
		// Sizes the chunk buffer as the queued frame bytes plus 10240 bytes of extra room.
		_mp4Chunk=new MP4Chunk(frameQueueVector.size(),
				GetFrameVectorChunkSize() + 10240);
		_mp4Chunk.initWriter(FPS, this.width, this.height);
		if (frameQueueVector.size() != 0) {
			bReturn = true;
			_mp4Chunk.startWrite(frameQueueVector.size());
			// Uses the SPS and PPS that getOneFrame saw last; they are null if no key frame
			// carrying them has been queued yet.
			if(isH264) _mp4Chunk.setSPSandPPS(SPS, PPS);
			else _mp4Chunk.setDesInfo(DesInfo);
			for (int i = 0; i < frameQueueVector.size(); i++) {
				SourceFrame mSourceFrame = frameQueueVector.get(i);
				_mp4Chunk.writeChunk(0,mSourceFrame.iData, mSourceFrame.iData.length);
			}
			_mp4Chunk.endWrite();
			frameQueueVector.clear();
			try (DataOutputStream d = new DataOutputStream(  
	                 new FileOutputStream(mp4Path))) {  
	            d.write(getMP4File(), 0, getMP4FileSize());
	            d.flush();  
	            d.close();
	        } catch (Exception e) {  
	            e.printStackTrace();  
	            bReturn = false;
	        }  
			// From here on, getMP4File and getMP4FileSize have no chunk to read until the next
			// WriteMP4.
			_mp4Chunk=null;
		}
		return bReturn;
	}

	public byte[] getMP4File(){ return _mp4Chunk.getChunkBuf();}
	
	public int getMP4FileSize(){return _mp4Chunk.getChunkSize();}
	public int getMP4FrameSize(){return frameQueueVector.size();}
	/**
	 * Walks consecutive NAL units from iInc, taking each payload length from OWSPUtil.getNalLen
	 * and writing OWSPUtil.LittleEndian of it over the 4-byte start code; it stops at any other
	 * type or when fewer than five bytes remain, changing frameSource in place.
	 */
	public byte[] getOneFrame(byte[] frameSource,int iInc,int length){//onekeyframe
		int startIndex=iInc;
		byte[] lengthBytes;
		int iSEILen,iSPSLen,iPPSLen;
		while(iInc+4<length){			
			int naluhead=frameSource[iInc+4]&0x1f;	//7 SPS  8 PPS 6 SEI 5 keyframe 1 nkeyframe
			if(naluhead==6){
				iSEILen=OWSPUtil.getNalLen(frameSource, iInc+4);
				lengthBytes=OWSPUtil.LittleEndian(iSEILen);
				for(int j=0;j<4;j++){
					frameSource[iInc+j]=lengthBytes[j];
				}
				iInc=iInc+4+iSEILen;
			}else if(naluhead==7){
				iSPSLen=OWSPUtil.getNalLen(frameSource, iInc+4);
				byte[] iSPS=new byte[iSPSLen];
				System.arraycopy(frameSource, iInc+4, iSPS, 0, iSPSLen);
				SPS=iSPS;
				lengthBytes=OWSPUtil.LittleEndian(iSPSLen);
				for(int j=0;j<4;j++){
					frameSource[iInc+j]=lengthBytes[j];
				}
				iInc=iInc+4+iSPSLen;
			}else if(naluhead==8){
				iPPSLen=OWSPUtil.getNalLen(frameSource, iInc+4);
				byte[] iPPS=new byte[iPPSLen];
				System.arraycopy(frameSource, iInc+4, iPPS, 0, iPPSLen);
				PPS=iPPS;
				lengthBytes=OWSPUtil.LittleEndian(iPPSLen);
				for(int j=0;j<4;j++){
					frameSource[iInc+j]=lengthBytes[j];
				}
				iInc=iInc+4+iPPSLen;
			}else if(naluhead==5){
				int iKeyLen=OWSPUtil.getNalLen(frameSource, iInc+4);
				lengthBytes=OWSPUtil.LittleEndian(iKeyLen);
				for(int j=0;j<4;j++){
					frameSource[iInc+j]=lengthBytes[j];
				}
				iInc=iInc+4+iKeyLen;
			}else if(naluhead==1){
				int iPFrameLen=OWSPUtil.getNalLen(frameSource, iInc+4);
				lengthBytes=OWSPUtil.LittleEndian(iPFrameLen);
				for(int j=0;j<4;j++){
					frameSource[iInc+j]=lengthBytes[j];
				}
				iInc=iInc+4+iPFrameLen;
			}else{
				break;
			}
		}
		byte[] src;
		// With a leading offset the bytes from startIndex on are copied; at offset 0 the modified
		// input array itself is returned.
		if(startIndex>0){
			src=new byte[length-startIndex];
			System.arraycopy(frameSource, startIndex, src, 0, src.length);
		}else
			src=frameSource;
		return src;
	}
	
	/**
	 * Finds start codes by scanning byte by byte and writes each NAL unit's length into the start
	 * code in front of it.
	 */
	public byte[] getPFrame(byte[] frameSource,int nLength){//one nkeyframe
		int iInc=OWSPUtil.getFirstNalu(frameSource);
		int startIndex=iInc;
		int nInc=iInc;
		byte[] lengthBytes;
		int preIndex=0;
		while(nInc+4<=nLength){
			byte byte0 = frameSource[nInc];
			byte byte1 = frameSource[nInc + 1];
			byte byte2 = frameSource[nInc + 2];
			byte byte3 = frameSource[nInc + 3];
			// Each new start code closes the previous unit: with codes at 0 and 10 in a 20-byte
			// buffer, 10-0-4 = 6 goes into bytes 0..3 and preIndex moves to 10.
			if((byte0==0)&&(byte1==0)&&(byte2==0)&&(byte3==1)){
				if(nInc>0){
					int nalLen=nInc-preIndex-4;
					lengthBytes=OWSPUtil.LittleEndian(nalLen);
					for(int j=0;j<4;j++){
						frameSource[preIndex+j]=lengthBytes[j];
					}
					preIndex=nInc;
				}				
				nInc=nInc+4;
			}else{
				nInc=nInc+1;
			}
		}
		// The last unit runs to the end of the buffer: in the example above, 20-10-4 = 6 goes into
		// bytes 10..13.
		int nalLen=nLength-preIndex-4;
		lengthBytes=OWSPUtil.LittleEndian(nalLen);
		for(int j=0;j<4;j++){
			frameSource[preIndex+j]=lengthBytes[j];
		}
			
		byte[] src;
		if(startIndex>0){
			src=new byte[nLength-startIndex];
			System.arraycopy(frameSource, startIndex, src, 0, src.length);
		}else
			src=frameSource;
		return src;
	}
}

package Belvono;

import java.util.TimerTask;

/**
 * Advances index through data, wrapping to 0, and repaints the owner. On each wrap it sleeps
 * pauseTimeOf() ms on the Timer thread, which delays every task sharing that Timer. data has to be
 * assigned before the first run.
 */
public final class FrameTask extends TimerTask {
	private final AudioListCanvas owner;
   
	short index;
	short visibleLen;
    byte[] data = null;
    
    // Called by the timer. It advances the position and repaints the owner.
    public final void run() {
		owner.tickPending = true;
    	
		index++;
		
		// wrap around at the end of the buffer
		if (index >= data.length) {
			index = 0;
		}
		visibleLen = AudioListCanvas.fitLengthFor(owner, data, index, data.length, owner.maxChunkSize);
		
			owner.repaint();
			if(index==0){
		          try{
		        	  Thread.sleep(AudioListCanvas.pauseTimeOf(owner));	
		          }catch (Exception e){ }
			}
		

    }
    
    public FrameTask(AudioListCanvas owner){
    	this.owner = owner;
    	index = 0;
    	visibleLen = 1;
    	data = null;
    }
}

package Belvono;

import java.util.TimerTask;

/**
 * Advances index through b, wrapping to 0, and repaints the owner. On each wrap it sleeps
 * getLimit() ms on the Timer thread, which delays every task sharing that Timer. b has to be
 * assigned before the first run.
 */
public final class FrameTask extends TimerTask {
	private final AudioListCanvas owner;
   
	short index;
	short level;
    byte[] b = null;
    
    // Called by the timer. It advances the position and repaints the owner.
    public final void run() {
		owner.pendingPlay = true;
    	
		index++;
		
		// wrap around at the end of the buffer
		if (index >= b.length) {
			index = 0;
		}
		level = AudioListCanvas.fitLengthFor(owner, b, index, b.length, owner.maxChunkSize);
		
			owner.repaint();
			if(index==0){
		          try{
		        	  Thread.sleep(AudioListCanvas.getLimit(owner));	
		          }catch (Exception e){ }
			}
		

    }
    
    public FrameTask(AudioListCanvas owner){
    	this.owner = owner;
    	index = 0;
    	level = 1;
    	b = null;
    }
}

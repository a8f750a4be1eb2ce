package unnamed;

/**
 * Holds the text lines of one message and how it is shown.
 */
public final class MessageContent
{
	protected String[] labels;
	protected byte mode=2;

	//basic setting of message
	protected int maxCount=1000;
	public byte speed=1;//how fast is it go through
	
	public final void setLabels(String[] content){
		labels = content;
	}
	public final void setMode(byte setter){
		//the argument is not used; mode stays fixed
		mode=2;
	}

}

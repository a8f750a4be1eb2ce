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
	/**
	 * The buttons of the DialogBox that shows it: 1 is a plain message closed by its key; n > 1
	 * is a choice whose last n labels are the buttons (DialogBox.getButtonCount).
	 */
	public byte style=1;
	
	public final void setLabels(String[] content){
		labels = content;
	}
	public final void setMode(byte setter){
		//the argument is not used; mode stays fixed
		mode=2;
	}

}

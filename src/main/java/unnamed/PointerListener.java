package unnamed;

/**
 * Owner of a DialogBox: called back when the box's key closes it. The box still answers
 * getResult, getSelection and getButtonCount during the call; the owner releases it.
 */
public interface PointerListener {

	/**
	 * Called once the box's key closes it; read the result here, then release the box.
	 */
	void dismissDialog();
}

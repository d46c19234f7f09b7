/**
 * Checked exception with no message, declared by the packet builders' initialize methods.
 */
class TCUnexpectedException extends Exception{
	public TCUnexpectedException() {
		super();
	}
}

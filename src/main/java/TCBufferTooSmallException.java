/**
 * Checked exception type carrying no message, cause or extra state.
 */
class TCBufferTooSmallException extends Exception {

    public TCBufferTooSmallException() {
    }

}//end TCBufferTooSmallException

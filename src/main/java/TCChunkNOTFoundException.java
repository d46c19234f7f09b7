/**
 * Checked exception type carrying no message, cause or extra state.
 */
class TCChunkNOTFoundException extends Exception {

    public TCChunkNOTFoundException() {
    }

}//end TCChunkNOTFoundException

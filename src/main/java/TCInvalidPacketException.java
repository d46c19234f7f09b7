/**
 * Checked exception with no message or cause, so callers can tell the failure only by its type.
 */
class TCInvalidPacketException extends Exception {
    
    public TCInvalidPacketException(){}
    
}

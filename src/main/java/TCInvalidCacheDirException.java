/**
 * Checked exception with no message or cause; only its type reports the failure.
 */
class TCInvalidCacheDirException extends Exception {
    
    public TCInvalidCacheDirException () {}
    
}

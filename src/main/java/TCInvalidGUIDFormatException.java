/**
 * Checked exception thrown by TCGUID when a string or byte array does not have the GUID form.
 */
class TCInvalidGUIDFormatException extends Exception {
    
    private static final long serialVersionUID = -1281435576010042563L;
    public TCInvalidGUIDFormatException(){}
}

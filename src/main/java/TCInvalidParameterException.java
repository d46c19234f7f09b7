/**
 * Checked exception with no message, thrown for example by TCFindFirstByParentCTXPacket when the
 * parent entry ID is null.
 */
class TCInvalidParameterException extends Exception {
    
    public TCInvalidParameterException(){}
    
}

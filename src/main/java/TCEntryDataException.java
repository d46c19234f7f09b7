/**
 * Checked exception carrying no message, which getEntryID declares.
 */
class TCEntryDataException extends Exception
{
    public TCEntryDataException() {}
}

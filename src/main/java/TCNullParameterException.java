/**
 * A checked exception with no message or cause, declared by the packet field readers.
 */
class TCNullParameterException extends Exception
{
    private static final long serialVersionUID = 6407341213559384947L;

    public TCNullParameterException()
    {
      
    }
}

import java.util.Date;

/**
 * The class that holds the settings of an Oracle file trigger.
 */
class TCORAFILETRIGGERS
{
    public String SID;
    public String HOST;
    public int PORT;
    public int CONNECTAS;
    public String USER;
    public String PASS;
    public String TRIGGER;
    public long CRC1;
    public long CRC2;
    public Date TIMESTAMP; 

    public TCORAFILETRIGGERS()
    {
        
    }
}

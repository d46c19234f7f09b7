/**
 * Integer codes for the task-code argument of the system-task request.
 */
class TCDOSYSTASKCODE 
{
    public static int SYSTASK_GETUSERAUTHTYPE = 0x00000009;   
    public static int SYSTASK_GETSERVERVER    = 0x00000002;   
    public static int SYSTASK_GETOEMINFO      = 0x00000010;   
}

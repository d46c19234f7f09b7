/**
 * Holds fixed English message strings shared as public constants.
 */
public class TCLanguage
{
    public static final String MSG_UNEXPECTED = "Unexpected";

    public static final String MSG_INVALIDARG = "Invalid argument";

    public static final String MSG_UTL_TCP_DISABLED = "The UTL_TCP package is not available or disabled";
}

/*
 * Connects to the TC server named in a TCAgentOraConfig and retries once per second until a
 * connector reports hResult 0. connectServer runs the loop and calls initClientConnector on each
 * attempt. initClientConnector builds a TCClientConnectorServices and maps each failure to a
 * TCErrors code in the static m_hResult. Exceptions from an attempt are caught and dropped, so
 * callers see only the returned connector or null. m_hResult is shared by all callers and is
 * overwritten on every attempt.
 */
import java.io.IOException;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class TCLogonHelper
{
    public TCLogonHelper()
    {
        
    }

    /**
     * This is public and static, so it holds the outcome of the most recent initClientConnector
     * call from any thread. Each call first resets it to 0.
     */
    public static long m_hResult = 0L;
    
    /**
     * Returns the first connector whose m_hResult is 0. Otherwise it returns null, because
     * initClientConnector yields null for every failure and an exception leaves the previous null
     * in place.
     */
    public static TCClientConnectorServices connectServer( final TCAgentOraConfig _args, int _retry )
    {
        TCClientConnectorServices CServices = null;
        // A _retry of 0 means 29 attempts. A negative value skips the loop and returns null at
        // once.
        if( _retry == 0 )
            _retry = 29; // default retry count, one attempt per second
        
        while( _retry > 0 )
        {
            TCSynchronizedOutput.display( "TCLogonHelper connecting to ... " + _args.m_tcServer );
            // Decrementing before the attempt makes _retry an exact count; for example, 3 gives
            // three attempts.
            _retry--;
            try
            {
                CServices = initClientConnector(_args);
            }
            catch ( InvalidKeyException | NoSuchPaddingException | InvalidAlgorithmParameterException | NoSuchAlgorithmException
                    | IllegalStateException | IllegalBlockSizeException | BadPaddingException | TCNullParameterException
                    | TCUnexpectedException | TCBufferTooSmallException | TCInvalidParameterException | TCInvalidPacketException
                    | TCEntryDataException e )
            {

            }
            catch( Exception e )
            {

            }

            if( CServices != null )
            {
                if( CServices.m_hResult == 0L ) // S_OK
                {
                    TCSynchronizedOutput.display( "TCLogonHelper connected " + _args.m_tcServer + " hResult " + CServices.m_hResult ); // S_OK
                    return CServices;
                }
                else
                {
                    TCSynchronizedOutput.display( "TCLogonHelper failed to connect " + _args.m_tcServer + " hResult =" + CServices.m_hResult );
                }
            }
            else
            {
                TCSynchronizedOutput.display( "TCLogonHelper error clientConnector null" );
            }
            
            // The 1000 ms pause also runs after the final failed attempt, so a full failure with
            // the default takes about 29 seconds.
            try
            {
                Thread.sleep( 1000 );
            }
            catch ( InterruptedException e )
            {
                // Restoring the interrupt flag lets callers see the interruption. The break ends
                // retrying and returns null.
                Thread.currentThread().interrupt();
                break;
            }
        }

        // Reached only after every attempt fails, or when the thread is interrupted.
        return CServices;
    }

    /**
     * Returns a connector only when its m_hResult is 0. Otherwise it returns null and leaves the
     * reason in the static m_hResult.
     */
    private static TCClientConnectorServices initClientConnector( final TCAgentOraConfig _args ) throws InvalidKeyException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalStateException, IllegalBlockSizeException, BadPaddingException,
            TCNullParameterException, TCUnexpectedException, TCBufferTooSmallException, TCInvalidParameterException, TCInvalidPacketException,
            TCEntryDataException
    {
        m_hResult = 0L;
        TCClientConnectorServices clientConnector = null;
        if( _args == null )
        {
            m_hResult = TCErrors.E_INVALIDARG;
            return null;
        }

        try
        {
            clientConnector = new TCClientConnectorServices(_args, true);
            if( clientConnector != null )
            {
                m_hResult = clientConnector.m_hResult;
                TCSynchronizedOutput.display( "TCClientConnectorServices initClientConnector = " + clientConnector.m_hResult );
            }
            else
                TCSynchronizedOutput.display( "TCClientConnectorServices initClientConnector returned null " );
        }
        catch ( UnknownHostException e1 )
        {
            // UnknownHostException is a subclass of IOException, so it must be caught first to get
            // its own code.
            m_hResult = TCErrors.E_ORAGENT_UNKNOWNHOST; // host not found
            return null;
        }
        catch ( IOException e1 )
        {
            m_hResult = TCErrors.E_ORAGENT_TCSERVERNOTAVAIL; // can't connect to the server
            return null;
        }
        catch( Exception e )
        {
            m_hResult = TCErrors.E_ORAGENT_TCSERVERNOTAVAIL; // any other error is reported as can't connect
            return null;
        }

        // Any nonzero code from the connector is replaced by E_ORAGENT_INVALIDCREDENTIALS, so the
        // connector's own code is not kept.
        if( m_hResult != 0L ) // not S_OK
        {
            m_hResult = TCErrors.E_ORAGENT_INVALIDCREDENTIALS; // bad logon parameters
            return null;
        }

        return clientConnector;
    }
}

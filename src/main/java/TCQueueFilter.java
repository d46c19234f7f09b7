/*
 * Accepts only names ending in ".TCC" or ".tcc" (mixed case such as ".Tcc" is rejected), whatever
 * the folder.
 */
import java.io.File;
import java.io.FilenameFilter;

class TCQueueFilter implements FilenameFilter
{
	public boolean accept(File folder, String filename)
	{
		if ((filename.endsWith(".TCC")) || (filename.endsWith(".tcc")))
			return true;
		else
			return false;
	}

}

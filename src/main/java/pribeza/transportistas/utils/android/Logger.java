/*
 * Appends timestamped messages to a file under the SD card path and also sends them to the Android
 * log. The file location is resolved on first use and cached in a static field shared by all
 * callers.
 */
package pribeza.transportistas.utils.android;

import android.content.Context;
import android.util.Log;

import pribeza.transportistas.utils.GalleryUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class Logger {
	
	private static File logFile;
	
	private static File getLogFile(Context context){
		if(logFile!=null) return logFile;
		
		String rutaSD = GalleryUtils.getSDCardPath(context);
		
		String filename = "LogTransportistas.txt";
		
		String imagesFileName = rutaSD + File.separator + filename;
		File logFolder = new File(imagesFileName);
		// The path ending in .txt is created as a directory, and the log itself is Log.txt inside
		// it.
		if (!logFolder.exists())
			logFolder.mkdirs();
		logFile = new File(logFolder, "Log.txt");
		return logFile;
	}
	
	public static void writeLog(Context context, String message){
		String mensajeCompleto = new Date().toString() + ": "
				+ message + "\n";
		File logfile = getLogFile(context);
		Log.i("LOGGER", mensajeCompleto);
		try {
			// The file is opened in append mode and closed after each message, so entries
			// accumulate across runs; I/O failures are only printed.
			FileWriter escribidorArchivo = new FileWriter(logfile, true);
			try {
				escribidorArchivo.write(mensajeCompleto);
			} finally {
				escribidorArchivo.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

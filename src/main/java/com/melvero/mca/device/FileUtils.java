package com.melvero.mca.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public final class FileUtils
{
	
	private static final String TAG = "b";
	
	  private FileUtils() {}
	  
	/**
	 * Copies each entry listed in the asset folder into getFilesDir()/targetFolderInLocalStorage.
	 * Each file failure is caught on its own, so one bad entry does not stop the rest. An
	 * IOException from listing ends the call quietly.
	 */
	public static void copyAssetFolderToLocalStorage(Context context, String sourceFolderInAssets, String targetFolderInLocalStorage){
	    AssetManager assetManager = context.getAssets();
	    boolean result = true;
	    try {
	        //Creates /files folder in device internal memory eg. data/data/packagename
	        //Creates folder to copy the assets specified in the method, if exists deletes files in it
	        String[] files = assetManager.list(sourceFolderInAssets);
	        // An empty source folder leaves storage untouched and creates no target folder.
	        if (files.length > 0) {
	            File folder = new File(context.getFilesDir(), targetFolderInLocalStorage);
	            if (folder.exists()) {
	                File[] filesToDelete = folder.listFiles();
	                if (filesToDelete != null) {
	                    for (File file : filesToDelete) {
	                        file.delete();
	                    }
	                }
	            } else {
	                result = folder.mkdir();
	            }

	            // Copying starts only if the folder already existed or mkdir succeeded.
	            if (result) {
	                //Go through all the files in sourceFolderInAssets
	                String toWrite = null;
	                String fromRead = null;
	                for (String filename : files) {
	                    try {
	                        //Obtains from the input stream from the met file to read, write to target.
	                    	fromRead = sourceFolderInAssets+"/"+filename;
	                        toWrite = folder.getAbsolutePath()+"/"+filename;
	                        InputStream inputStream = assetManager.open(fromRead);
	                        try {
	                            OutputStream outputStream = new FileOutputStream(toWrite);
	                            try {
	                                copyStream(inputStream,outputStream);
	                                outputStream.flush();
	                            } finally {
	                                outputStream.close();
	                            }
	                        } finally {
	                            inputStream.close();
	                        }
	                    } catch (IOException e) {
	                    }
	                }//for
	            }
	        }
	    } catch (IOException e) {
	        return;
	    }
	}
	/**
	 * Copies in 1 KB chunks until end of stream. It closes neither stream, so the caller owns
	 * both.
	 */
	private static void copyStream(InputStream input, OutputStream output) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while ((read = input.read(buffer)) != -1) {
	        output.write(buffer, 0, read);
	    }
	}

	  /**
	   * Writes to saveFileName + ".tmp" and renames it only after the whole body is written. The
	   * final name therefore never holds a partial download. A null saveFileName returns false at
	   * once.
	   */
	  public static boolean downloadFile(String fileUrl,  String saveFileName) {  
	    boolean result = false;
	    FileOutputStream fos = null;
	    if(saveFileName==null) return false;
	    String tmpSaveFileName = saveFileName+".tmp";
	    HttpURLConnection conn = null;
	    try {
	    	File f = new File(tmpSaveFileName);
	    	// para evitar concurencia si otro thread esta grabando en el nombre tmp
	    	// esperamos a que termine y devolvemos exito.
	    	if(f.exists()){
	    		// Polls every 100 ms while another download still writes the temporary file; a live
	    		// one touches it at least every 5 s (the 2 s connect and 3 s read limits below), so
	    		// a file left 10 s untouched, as a crashed or killed download leaves it, ends the
	    		// wait. If the final file is then missing or empty, this call downloads it itself
	    		// and overwrites the temporary file.
	    		while(f.exists() && System.currentTimeMillis()-f.lastModified()<10000){
	    			Thread.sleep(100);
	    		}
	    		File savedFile = new File(saveFileName);
	    		if(savedFile.exists() && savedFile.length()>0){
	    			result = true;
	    			return result;
	    		}
	    	}
	    	fos = new FileOutputStream(f);
			URL url = new URL(fileUrl);
			
			// This static setter changes redirect handling for every HttpURLConnection in the
			// process, not just this one.
			HttpURLConnection.setFollowRedirects(true); 
	        conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
	        conn.setUseCaches(true);  
			// Both limits apply per step: 2 s to connect and 3 s for each blocking read, not for
			// the whole transfer.
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(3000);
			conn.setRequestProperty("Connection", "Close");
			// Error statuses end in the catch below, which removes the temporary file.
			InputStream is = conn.getInputStream(); 
	        // check if the connection was successful
			if (is != null && conn.getResponseCode()<400) {
				// copy the response to the output stream
				copyStream(is,fos);
				fos.flush();
				fos.close();
				if (tmpSaveFileName != null && !tmpSaveFileName.isEmpty() && tmpSaveFileName.length()!=0 && saveFileName != null && !saveFileName.isEmpty()) {
					f = new File(tmpSaveFileName);
					File savedFile = new File(saveFileName);					
					if(f.exists())
						f.renameTo(savedFile);
				};
				// The finally block still runs after this return, so the connection is always
				// disconnected.
				return true;
			} else {
				throw new FileNotFoundException(String.valueOf(conn.getResponseCode()));
				
			}
		} catch (Exception e) {
			// Every failure, including an interrupted wait, deletes the temporary file. Threads
			// polling for it can then stop waiting, and a later call starts fresh.
			File f = new File(tmpSaveFileName);
			if(f.exists())
				f.delete();
		} finally { 
			try {
				if (fos != null) {
					fos.close();
				}
				
			} catch (IOException e) {}
			
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Names the cache file after the URL's hash, keeping the extension. For example,
	 * ".../img.png?x=1" becomes baseDir/folderName/XXXXXXXX.png, where XXXXXXXX is url.hashCode()
	 * as 8 uppercase hex digits. A negative hash prints its two's-complement form, so -1 gives
	 * FFFFFFFF. A null url returns null. folderName must not be null, and an empty one puts the
	 * file directly in baseDir.
	 */
	public static String getCacheFilePath(Context context, String folderName, String url) {
		if(url==null) return null;
		
		//directorio por defecto(temporal)
		String relativePath = ".";
		
		// si los parametros de folderName no estan vacios, lo usamos.
		if(!folderName.isEmpty()) relativePath = folderName;
		
		//leemos el nombre del archivo en urlString
		String filename = url.substring((url.lastIndexOf('/')+1));
		// The query is cut only when '?' sits after position 0.
		if(filename.lastIndexOf('?')>0) filename = filename.substring(0, filename.lastIndexOf('?'));
		
		String baseDir;
		File file;

		// Without a context, the root of external storage is used.
		if(context==null)
		{
			baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		else
		{
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
				// sistema preferido si la tarjeta esta montada
				baseDir = context.getExternalFilesDir(null).getAbsolutePath();
			}
			else
			{
				baseDir = context.getFilesDir().getAbsolutePath();
			}

		}

		if(!relativePath.equals(".")){
			file = new File(baseDir+"/"+relativePath);
			// miramos si existe el directorio, sino lo creamos
			if(!file.exists()) file.mkdir();
			baseDir += "/"+relativePath;
		} 
			int extPos = filename.lastIndexOf('.');
			// Requiring extPos > 0 means a name such as ".cfg" gets the "_name" form instead of
			// being treated as an extension.
			if(extPos>0){
				return String.format("%s/%08X%s", baseDir, url.hashCode(), filename.substring(extPos));
			} else {
				return String.format("%s/%08X_%s", baseDir, url.hashCode(), filename);
			}
	}
	

	/**
	 * Reports true as soon as a file named "su" exists in any directory listed in PATH.
	 */
	public static boolean isRootedDevice(){
		List<String> directories = Arrays.asList(System.getenv("PATH").split(":"));
		
		try {
			for (String directoryPath : directories) {
				
				// Normalising the slash makes "/system/bin" and "/system/bin/" both yield
				// "/system/bin/su".
				if(!directoryPath.endsWith("/")) directoryPath += "/";
				 
				String suBinPath = new StringBuilder(directoryPath).append("su").toString();
				
				if (new File(suBinPath).exists()){
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Prefers dataDir/lib/. It falls back to nativeLibraryDir when that directory is missing or
	 * cannot be listed. The result always ends with "/".
	 */
	public static String getNativeLibraryPath(Context context){
		
		String nativeLibrary  = "/data/data/" +context.getPackageName() + "/lib/";
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			nativeLibrary = packageInfo.applicationInfo.dataDir + "/lib/";
		} catch (PackageManager.NameNotFoundException e) {
			e.getMessage();
		}
		File f = new File(nativeLibrary);
		if(!f.exists() || f.listFiles()==null){
			try {
				packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				nativeLibrary = packageInfo.applicationInfo.nativeLibraryDir + "/";
			} catch (PackageManager.NameNotFoundException e) {
				e.getMessage();
			}
		}
		return nativeLibrary;
	}

	/**
	 * Reads the whole asset into memory in 16 KB chunks. Any failure is rethrown unchecked, with
	 * the path in the message.
	 */
	public static byte[] readAsset(Context context, String assetPath) {
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(assetPath);
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[16384];
				for (int read = inputStream.read(buffer, 0, buffer.length); read != -1; read = inputStream.read(buffer, 0, buffer.length))
					bos.write(buffer, 0, read);
				bos.flush();
				bos.close();
				return bos.toByteArray(); 
			} finally {
				// Closing here covers read failures too, before the outer catch wraps them.
				inputStream.close();
			}
		}
		catch( Exception e ) {
			throw new RuntimeException( "Could not load asset: " + assetPath+" "+e.getMessage() );
		}
	}

}

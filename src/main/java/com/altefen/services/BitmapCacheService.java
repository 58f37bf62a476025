/*
 * Caches bitmaps as PNG files in the "cam" folder under a root directory, using two maps: cacheMap
 * from key to file name, stored by Java serialization in a .cache file in that folder, and
 * bitmapMap holding decoded bitmaps in memory for the current run only. One process-wide instance
 * is built by Init and fetched with getInstance. Lookups try memory first, then the file index,
 * decoding from disk on a miss. Only saveCacheFile writes the index back to disk; removals and
 * clears change the maps alone.
 */
package com.altefen.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.altefen.tools.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class BitmapCacheService {

	private static BitmapCacheService INSTANCE;
	
	private final static String CACHE_FILENAME = ".cache";
	
	private String cacheDir;
	private HashMap<String, Bitmap> bitmapMap;
	private HashMap<String, String> cacheMap;
	

    /**
     * Restores the saved index when the folder exists; a missing folder, or a read that fails with
     * an absent file, a corrupt stream, an I/O error or an unknown class, resets to an empty index
     * through cleanCacheStart.
     */
    private BitmapCacheService(String rootDir) {
        cacheDir = rootDir + "/cam";
        
        cacheMap = new HashMap<String, String>();
        bitmapMap = new HashMap<String, Bitmap>();
        
        File menuCacheDir = new File(cacheDir);
        if(!menuCacheDir.exists()) {
        	Log.i("CACHE","Directory doesn't exist");
        	cleanCacheStart();
        } else {
            try {
                ObjectInputStream inputStream = new ObjectInputStream(new BufferedInputStream(new FileInputStream(new File(menuCacheDir.toString(), CACHE_FILENAME))));
                cacheMap = (HashMap<String,String>)inputStream.readObject();
                
                inputStream.close();
            } catch (StreamCorruptedException e) {
            	Log.i("CACHE","Corrupted stream");
                cleanCacheStart();
            } catch (FileNotFoundException e) {
            	Log.i("CACHE","File not found");
            	cleanCacheStart();
            } catch (IOException e) {
            	Log.i("CACHE","Input/Output error");
            	cleanCacheStart();
            } catch (ClassNotFoundException e) {
            	Log.i("CACHE","Class not found");
            	cleanCacheStart();
            }
        }
    }
    
    /**
     * Starts an empty index, creates the folder chain if it is missing, and adds an empty .nomedia
     * marker so Android's media scanner skips the cached images; createNewFile just returns false
     * when the marker already exists.
     */
    private void cleanCacheStart() {
        cacheMap = new HashMap<String,String>();
        File menuCacheDir = new File(cacheDir);
        menuCacheDir.mkdirs();
        File nomediaFile = new File(menuCacheDir.toString(), ".nomedia");
        try {
			nomediaFile.createNewFile();
			Log.i("CACHE","Cache created");
		} catch (IOException e) {
			Log.i("CACHE","Couldn't create .nomedia file");
			e.printStackTrace();
		}
    }
    
    /*** Init Instance ***/
    
    private static synchronized void createInstance(String rootDir) {
        if (INSTANCE == null) {
            INSTANCE = new BitmapCacheService(rootDir);
        }
    }
    
    public static void Init(String rootDir) {
    	createInstance(rootDir);
    }
    
    /**
     * Before Init has run, this only logs a notice and returns null, so callers get null rather
     * than an exception.
     */
    public static BitmapCacheService getInstance() {
        if(INSTANCE == null) {
        	Log.i("getInstance:","'Init' should be called first before 'getInstance'");
        }
        return INSTANCE;
    }
    
    /*** Cache Management ***/
    
    public void saveCacheFile(String key, Bitmap img) {
    	
    	File menuCacheDir = new File(cacheDir);    
       	// The name is the current time as day, month, two-digit year, 12-hour hour, minutes,
       	// seconds and milliseconds, followed by .PNG.
       	String nameFile = new SimpleDateFormat("ddMMyyhhmmssSSS").format(new Date()) + ".PNG";	
    	File imgFile = new File(menuCacheDir.toString(), nameFile);
    	
        try {
			FileOutputStream out = new FileOutputStream(imgFile);
	        // PNG is lossless, so the quality value of 100 has no effect on the output.
	        img.compress(Bitmap.CompressFormat.PNG, 100, out);
	        out.flush();
	        out.close();
	        
	        // The index entry and the memory copy are added only after the PNG write succeeds, so
	        // a write that throws leaves both maps unchanged.
	        cacheMap.put(key,nameFile);
	        
	        Log.i("CACHE","Saved file " + key + " (which is now " + imgFile.toString() + ") correctly");
	        
	        bitmapMap.put(key, img);
	        
	        // Rewrites the whole index after every save so that the constructor can restore it on
	        // the next start.
	        ObjectOutputStream outputStream = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(new File(menuCacheDir.toString(),CACHE_FILENAME))));
	        outputStream.writeObject(cacheMap);
	        
	        outputStream.close();
		} catch (FileNotFoundException e) {
			Log.i("CACHE","Error: File " + key + " was not found!");
			e.printStackTrace();
		} catch (IOException e) {
			Log.i("CACHE","Error: File could not be stuffed!");
			e.printStackTrace();
		}
        
    }
    
    /**
     * Returns the in-memory bitmap if there is one; otherwise it decodes the indexed file and
     * keeps the result in memory. It returns null for an unknown key or when the indexed file no
     * longer exists on disk.
     */
    public Bitmap getCacheFile(String key) {
    	if(bitmapMap.containsKey(key)) {
	    	return bitmapMap.get(key);			    	
	    } else if(cacheMap.containsKey(key)) {
	    	String name = cacheMap.get(key);	    			    	
	    	File img = new File(cacheDir, name);
	    	if(img.exists()) {
	    		Log.i("CACHE", "File " + key + " has been found in the Cache");
	    		Bitmap bitmap = BitmapFactory.decodeFile(img.toString());
	    		bitmapMap.put(key, bitmap);
	    		return bitmap;
	    	}
    	}
    	return null;
    }
    
    /**
     * Deletes the image file and drops the key from both maps, but does not rewrite the .cache
     * file; after a restart the restored index can still list the key, and getCacheFile then
     * returns null because the file is gone.
     */
    public void removeCacheFile(String key) {
    	String name = cacheMap.get(key);
    	File menuCacheDir = new File (cacheDir);
    	if(name != null) {
	    	File img = new File(menuCacheDir.toString(), name);
	    	if(img.exists()) {
	    		img.delete();
	    	}
    	}
    	
    	if(bitmapMap.containsKey(key)) {
	    	bitmapMap.remove(key);
	    }
    	
    	if(cacheMap.containsKey(key)) {
	    	cacheMap.remove(key);
	    }
    }
    
    /**
     * Deletes each file in the folder except those for which Utils.getFileExtension(file, true)
     * equals the index file name, then empties both maps without rewriting the index on disk.
     */
    public void clearCache() {
        final File imageDir = new File(cacheDir);
        for (final File file : imageDir.listFiles()) {
            if (file.exists() && Utils.getFileExtension(file, true).equals(CACHE_FILENAME) == false) {
                file.delete();
            }
        }
        bitmapMap.clear();
        cacheMap.clear();
    }
}

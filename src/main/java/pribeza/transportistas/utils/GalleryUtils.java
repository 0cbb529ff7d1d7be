package pribeza.transportistas.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.model.entities.Imagen;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Helpers for delivery images kept under the app's external files directory, grouped by carrier
 * and delivery.
 */
public class GalleryUtils {

	/**
	 * Devuelve la ruta del directorio externo de ficheros de la aplicación
	 */
	public static String getSDCardPath(Context context) {
		String path = context.getExternalFilesDir(null).getAbsolutePath();
		return path;
	}
	
	/**
	 * Obtener directorio de imagenes de la entrega en la SD
	 * @return devuelve null si no existe la tarjeta SD
	 */
	public static File getDirectorioDeImagenesEntrega(String codigoEntrega, Context context) {
		//Obtenemos el id del transportista
		SharedPreferences preferences = context.getSharedPreferences("pribeza.transportes", Context.MODE_PRIVATE);
		String idTransportista = preferences.getString(Configuration.USER_SAP_ID, "");
		
		File imagePath = null;
		String rutaSD = GalleryUtils.getSDCardPath(context);
		if (rutaSD != null) {
			// Layout is <external
			// dir>/Pribeza/Transportes/Imagenes/<idTransportista>/<codigoEntrega>. mkdirs also
			// creates missing parents, and its result is not checked.
			String imagesFileName = rutaSD + "/Pribeza/Transportes/Imagenes/" + idTransportista + "/" + codigoEntrega;
			imagePath = new File(imagesFileName);
			imagePath.mkdirs();
		}
		return imagePath;
	}
	
	/**
	 * Obtener directorio de imagenes temporal, para guardar las imagenes antes de guardalas como entregadas
	 * o a la espera de una conexion a internet para subirlas
	 * @return devuelve null si no existe la tarjeta SD
	 */
	public static File getDirectorioDeImagenesTemporal(Context context) {
		//Obtenemos el id del transportista
		SharedPreferences preferences = context.getSharedPreferences("pribeza.transportes", Context.MODE_PRIVATE);
		String idTransportista = preferences.getString(Configuration.USER_SAP_ID, "");
		
		File imagePath = null;
		String rutaSD = GalleryUtils.getSDCardPath(context);
		if (rutaSD != null) {
			// Same layout as the delivery directory, with "temp" in place of the delivery code.
			String imagesFileName = rutaSD + "/Pribeza/Transportes/Imagenes/" + idTransportista + "/" + "temp";
			imagePath = new File(imagesFileName);
			imagePath.mkdirs();
		}
		return imagePath;
	}
	
	/**
	 * Obtiene lista de imagenes (guardadas en > directorio)
	 * @param directorio File
	 * @return ArrayList<Imagen>
	 */
	public static ArrayList<Imagen> getBitmapsFromFile(File directorio, Context context) {
		//obtenemos una lista con el nombre de las imagenes
		ArrayList<String> listaFicheros = getListFileNamesByExtension(directorio, Configuration.FORMATO_IMAGEN.name());
		
		ArrayList<Imagen> listaImagenes = new ArrayList<Imagen>();
		for (String nombreFichero : listaFicheros) {
			String rutaImagen = directorio + "/" + nombreFichero;
			Imagen imagen = new Imagen(nombreFichero, rutaImagen);
			listaImagenes.add(imagen);
		}
		
		return listaImagenes;
	}
	
	/**
	 * Obtiene el nombre (no la ruta completa) de todos los ficheros de un determinado directorio
     * que tengan una determinada extensión.
	 */
	public static ArrayList<String> getListFileNamesByExtension(File parentDir, String ext) {
         ArrayList<String> nameList = new ArrayList<String>();
         File[] files = parentDir.listFiles();
         for (File file : files) { 
                 if (file.getName().toLowerCase().endsWith("."+ext.toLowerCase())) 
                         nameList.add(file.getName());
         }
         return nameList;
	}
	
	/**
	 * Carga la imagen de la ruta indicada en un Bitmap ARGB_8888 sin escalar
	 */
	public static Bitmap getBitmapFromPath(String imagePath) {
		//cargamos la imagen en un bitmap
		BitmapFactory.Options options=new BitmapFactory.Options();
        // With inScaled off, the bitmap keeps the file's pixel size whatever the screen density.
        options.inScaled = false;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
       
		
		Bitmap captureBmp = BitmapFactory.decodeFile(imagePath, options);
	    return captureBmp;
	}
	
	/**
	 * Devuelve el Bitmap rotado (orientado) correctamente y sobreescribe con él la imagen original
	 * @param captureBmp Bitmap a rotar
	 * @param imagePath ruta de la imagen original
	 * @return Bitmap
	 */
	public static Bitmap rotateAndResizeBitmap(Bitmap captureBmp, String imagePath) {
		//Epecificamos los grados a los que queremos rotar la imagen
		int grados = 0;
		
		//Inicializa un objeto ExifInterface, pasandole la ruta de la imagen
		ExifInterface exif;
			try {
				exif = new ExifInterface(imagePath);
				
				
				//Obtiene la orientacion 
			    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			    int height = captureBmp.getHeight();
			    int width = captureBmp.getWidth();
			    
			    // The three ROTATE tags map to their degrees and any other tag gives 0. If the
			    // EXIF read throws, grados stays 0.
			    switch (orientation) {
        			case ExifInterface.ORIENTATION_ROTATE_90:
        				grados = 90;
        		        break;
        			case ExifInterface.ORIENTATION_ROTATE_180:
        				grados = 180;
        		        break;
        			case ExifInterface.ORIENTATION_ROTATE_270:
        				grados = 270;
        				break;			        
        			case ExifInterface.ORIENTATION_NORMAL:
        				if (width > height)
        					grados = 90;
        				else
        					grados = 0;
        		        break;
        			default:
        				grados = 0;
			    }
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			    
			//rotar imagen
		    //creamos una Matrix que se utilizará para rotar nuestro objeto Bitmap
		    Matrix mtx = new Matrix();
		    
		    //si no hay memoria suficiente se reduce la imagen y se vuelve a intentar
		    boolean memoriaSuficiente = false;
		    // The loop only ends once createBitmap succeeds. Each OutOfMemoryError shrinks the
		    // bitmap first, for example 4000x3000 to 3600x2700.
		    while(memoriaSuficiente == false) {
			    try {
			    	mtx.setRotate(grados, captureBmp.getWidth(), captureBmp.getHeight());
			    	captureBmp = Bitmap.createBitmap(captureBmp, 0, 0, captureBmp.getWidth(), captureBmp.getHeight(), mtx, true);
			    	memoriaSuficiente = true;
		    	} 
			    catch(OutOfMemoryError ome) {
			    	System.out.println("MemoriaInsuficiente: reduciendo imagen");
			    	captureBmp = reduceBitmap(captureBmp, captureBmp.getWidth(), captureBmp.getHeight());
			    } 
		    }
		    
		    //sobreescribir la imagen original
			FileOutputStream out = null;
			try {
			    out = new FileOutputStream(imagePath);
			    // At quality 100 this overwrites the original file with the redrawn bitmap.
			    captureBmp.compress(Bitmap.CompressFormat.JPEG, 100, out); 
			} catch (Exception e) {
			    e.printStackTrace();
			} finally {
			   try{
			       out.close();
			   } catch(Throwable ignore) {}
			}
		return captureBmp;
	}
	
	/**
	 * The width and height are passed separately, so each recursive call shrinks from the last
	 * size tried while still scaling the same source bitmap.
	 */
	private static Bitmap reduceBitmap(Bitmap captureBmp, int ancho, int alto){
		Bitmap bmp = null;
		// Each side is cut by 10% and truncated, for example 1001 becomes 900.
		int nuevoAncho = (int)(ancho * 0.9);
    	int nuevoAlto = (int)(alto * 0.9);
	    System.out.println("NUEVOANCHO: " + nuevoAncho + "\nNUEVOALTO: " + nuevoAlto);
	    try {
	    	bmp=Bitmap.createScaledBitmap(captureBmp, nuevoAncho, nuevoAlto, true);
	    } catch(OutOfMemoryError ome) {
	    	System.out.println("Reduciendo imagen");
	    	bmp = reduceBitmap(captureBmp, nuevoAncho, nuevoAlto);
	    } 
		return bmp;
	}
	
	/**
	 * After recycle the bitmap's pixels are released, so it must not be drawn again. A null bitmap
	 * is ignored.
	 */
	public static void freeBitmapMemory(Bitmap bmp) {
		if (bmp != null)
			bmp.recycle();
	}
	
	/**
	 * Scales the shorter side to maxThumbLenght, then crops to a maxThumbLenght square.
	 */
	public static Bitmap getBitmapThumb(String imagePath, int maxThumbLenght) {
	    Bitmap myBitmap = null;

        BitmapFactory.Options options=new BitmapFactory.Options();
        myBitmap = BitmapFactory.decodeFile(imagePath, options);
        int bitWidth = myBitmap.getWidth();
        int bitHeight = myBitmap.getHeight();
        //mantenemos aspect
        if (bitWidth >= bitHeight) {
        	// For a 400x300 image with max 100, the factor is 0.333, the scaled size is 133x100,
        	// and the crop starts at x=16.
        	float factorEscala =  ((float)maxThumbLenght / (float) bitHeight);
        	int nuevoAlto = maxThumbLenght;
        	int nuevoAncho = (int)(bitWidth * factorEscala);
        		        	
        	myBitmap = Bitmap.createScaledBitmap(myBitmap, nuevoAncho, nuevoAlto, false);
        	//recortamos a cuadrado
        	myBitmap = Bitmap.createBitmap(myBitmap, (nuevoAncho - maxThumbLenght)/2, 0, maxThumbLenght, maxThumbLenght);
        }
        else {
        	float factorEscala =  ((float)maxThumbLenght / (float) bitWidth);
        	int nuevoAncho = maxThumbLenght;
        	int nuevoAlto = (int)(bitHeight * factorEscala);
        	
        	myBitmap = Bitmap.createScaledBitmap(myBitmap, nuevoAncho, nuevoAlto, false);
        	//recortamos a cuadrado
        	myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, maxThumbLenght, maxThumbLenght);
        }
	    return myBitmap;
	}
	
	  /**
	 * Remove object (directory or file) from file system
	 * @param targetFile
	 */
    public static void deleteFile (File targetFile) {
    	// Children are deleted first because File.delete only removes a directory once it is
    	// empty.
    	if (targetFile.exists()) {
	    	if (targetFile.isDirectory())
	            for (File child : targetFile.listFiles()) 
	            	deleteFile(child);            
	        targetFile.delete();
    	}
    }
	

}

/*
 * Writes one object to a file with Java serialization and reads it back; the two methods are meant
 * to be used as a pair on the same path. Neither throws: serialize returns false and deserialize
 * returns null after printing the stack trace, so callers must check the result.
 */
package com.evsavo.zippackage.file.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 工具类
 * 
 */
public class SerializeUtil {

	/**
	 * 序列化的方法，和反序列化成对使用
	 * @param serializeObject 需要序列化的对象
	 * @param dir 序列化的文件的路径
	 */
	public static boolean serialize(Object serializeObject,String dir){
		boolean serializeSuccess = false;
		// FileOutputStream creates the file at dir or truncates it, so any object stored there
		// before is replaced.
		try (FileOutputStream masterFos = new FileOutputStream(dir)) {
			ObjectOutputStream masterOos = new ObjectOutputStream(masterFos);						
			masterOos.writeObject(serializeObject);
			masterOos.close();
			serializeSuccess = true;
		}catch(IOException e){
			e.printStackTrace();
		}
		return serializeSuccess;
	}
	
	/**
	 * 反序列化的方法，和序列化成对使用
	 * @param dir 序列化的文件的路径
	 */
	public static Object deserialize(String dir){
		Object object = null;
		// A missing file, a bad stream or a class that cannot be loaded all end in one of the
		// catch blocks and leave object null.
		try (FileInputStream masterFis = new FileInputStream(dir)) {
			ObjectInputStream masterOis = new ObjectInputStream(masterFis);
			object = masterOis.readObject();
			masterOis.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return object;

	}
	
}

/*
 * Converts a video file to a .tmp4 form and back. encode writes a length prefix from
 * IntByte.int2byte, then the output of DESPlus.encrypt for the first up to 1024 bytes, then the
 * remaining bytes copied unchanged. decode reads a 4-byte length, passes that many bytes to
 * DESPlus.decrypt, writes the result and copies the rest.
 */
package com.nortemex.des;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

public class Mp4Maker {
	
	public static final String FILE_EXT = "tmp4";
	
	public static final String VIDEO_KEY = "<VIDEO_KEY>";
	
	public static final int LENGTH_M = 1024;
	
	public Mp4Maker(){
		
	}
	
	public static void encode(String mp4file,String target) throws Exception{
		encode(new File(mp4file),target);
	}
	
	public static void encode(File file,String target) throws Exception{
		
		DESPlus dp = new DESPlus(VIDEO_KEY);
		
		String srcPath = file.getAbsolutePath();
		
		// With no target, the text after the last dot becomes tmp4, e.g. /v/a.mp4 gives /v/a.tmp4;
		// a path with no dot gives just tmp4.
		String outPath = target==null?srcPath.substring(0, srcPath.lastIndexOf(".")+1)+FILE_EXT:target;
		
		InputStream is = new FileInputStream(file);
		
		FileOutputStream fos = new FileOutputStream(outPath);
		
		try {
			
			byte[] bytes_m = new byte[LENGTH_M];
			
			int m = is.read(bytes_m); //读取前m个字节用于加密
			
			// read returns -1 on an empty file, so the copy length is clamped to zero.
			byte[] bytes_n = dp.encrypt(Arrays.copyOf(bytes_m, Math.max(m, 0))); //加密前n个字节
			
			fos.write(IntByte.int2byte(bytes_n.length)); //写入长度
			
			fos.write(bytes_n); //写入加密后的数据
			 
			byte[] buff = new byte[LENGTH_M];

			int len = is.read(buff);
			
			while(len > 0){
				
				fos.write(buff,0,len);
				
				len = is.read(buff);
			}
			
		}finally{
			is.close();
			fos.close();
		}
		
	}
	
	
	public static void decode(String tmp4file,String target) throws Exception{
		decode(new File(tmp4file),target);
	}
	
	public static void decode(File file,String target) throws Exception{
		
		DESPlus dp = new DESPlus(VIDEO_KEY);
		
		String srcPath = file.getAbsolutePath();
		
		String outPath = target==null?srcPath.substring(0, srcPath.lastIndexOf(".")+1)+"mp4":target;
		
		InputStream is = new FileInputStream(file);
		
		FileOutputStream fos = new FileOutputStream(outPath);
		
		try {
			
			byte[] bytes_l = new byte[4];
			
			is.read(bytes_l); //读取int的长度
			
			// decode assumes the prefix that int2byte wrote is exactly 4 bytes.
			int n_len = IntByte.byte2int(bytes_l);
			
			byte[] bytes_n = new byte[n_len];
			
			is.read(bytes_n); //读取解密用的字节
			
			// The restored head is written before the copied tail, so the bytes come out in their
			// original order.
			byte[] bytes_m = dp.decrypt(bytes_n); //读取解密后的字节
			
			fos.write(bytes_m);
			
			byte[] buff = new byte[LENGTH_M];

			int len = is.read(buff);
			
			while(len > 0){
				
				fos.write(buff,0,len);
				
				len = is.read(buff);
			}
			
		}finally{
			is.close();
			fos.close();
		}
		
	}
	
	public static void main(String[] args) throws Exception{
		
		decode(new File("G:\\DOWNLOAD\\test.tmp4"),"G:\\DOWNLOAD\\test2.mp4");
		
	}

}

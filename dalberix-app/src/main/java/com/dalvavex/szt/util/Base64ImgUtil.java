/*
 * Converts image data to and from Base64 text with BASE64Encoder and BASE64Decoder; the encoding
 * side takes either raw bytes or a file path.
 */
package com.dalvavex.szt.util;

import BASE64.BASE64Decoder;
import BASE64.BASE64Encoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64ImgUtil {
	/**
	 * 获取Base64文件字符串
	 * @param data
	 * @return
	 */
	public static String GetImageStr(byte[] data)
	{
		//进行Base64图片编码
		String imgStrcode = BASE64Encoder.encode(data);
		return imgStrcode;
	}
	
	/**
	 * 获取Base64文件字符串
	 * @param imgFilePath
	 * @return
	 */
	public static String GetImageStr(String imgFilePath)
	{
		// If opening or reading the file throws, the trace is printed and data is still null when
		// it reaches the encoder.
		byte[] data = null;
		//读取图片字节数组
		try 
		{
            InputStream in = new FileInputStream(imgFilePath);
            
            int count = in.available();
            
			data = new byte[count];
			in.read(data);
			in.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		//进行Base64图片编码
		String imgStrcode = BASE64Encoder.encode(data);
		return imgStrcode;
	}
	
	/**
	 * 对Base64文件字符串解码
	 * @param imgStr
	 * @return
	 */
	public static byte[] GenerateImageByte(String imgStr)//对字节数组字符串进行Base64解码并生成图片
	{   
		// Returns null both for null input and for any exception thrown while decoding.
		if (imgStr == null) //图像数据为空
			return null;
		BASE64Decoder decoder = new BASE64Decoder();
		try 
		{
			//Base64解码
			byte[] b = decoder.decodeBuffer(imgStr);   
			for(int i=0;i<b.length;++i)
			{
				if(b[i]<0)
				{//调整异常数据
					b[i]+=256;
				}
			}
			return b;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}

}

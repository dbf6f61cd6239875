/*
 * Holder passed to InvokeSoLib.getPhotoNV21Buffer for an NV21 photo and its size.
 */
package com.dalvavex.szt.struct;

/**
 * 底层取出的NV21照片
 */
public class NV21PhotoBufParam {
	public byte[] FeatureBuf;
	public int iWidth;
	public int iHeight;
}

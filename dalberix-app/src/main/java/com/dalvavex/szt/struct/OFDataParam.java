/*
 * Holder passed to InvokeSoLib.getDataBuffer to receive the engine's packed photo bytes.
 */
package com.dalvavex.szt.struct;

/**
 * 底层打包的照片数据
 */
public class OFDataParam {
	public byte[] DataBuf;
}

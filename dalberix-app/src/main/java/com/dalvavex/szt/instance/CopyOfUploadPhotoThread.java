/*
 * Background worker that, for one PersonTask, gathers native face photos, sends a signed JSON
 * face-authentication request and reports the parsed outcome to a Handler. run gives the task a
 * GUID if it has none. Only when liveness detection succeeded, it re-encodes each native NV21
 * photo into a rotated, scaled JPEG written back by index, then reads the combined data buffer as
 * Base64. _GetBestPhotoResult always returns true, so the loop calls ThreadEnd after one pass that
 * posts through faceAuth, parses the reply into mPerson and messages the Handler. mOutStream,
 * mYuvImg and mBMPTemp are scratch state reused for each photo.
 */
package com.dalvavex.szt.instance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.BaseThread;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.Check;
import com.dalvavex.szt.util.GuidUtil;
import com.dalvavex.szt.util.HttpConnection;
import com.dalvavex.szt.util.InvokeSoLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.Security;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class CopyOfUploadPhotoThread extends BaseThread 
{
	private PersonTask mPerson = null;
	private Handler mHandler = null;
	private HttpConnection mHttpUpConnection = null;
	private ByteArrayOutputStream mOutStream;
	private Bitmap mBMPTemp = null;
	private YuvImage mYuvImg = null;
	
	private int iTryCount; 			//上传重试次数
	
	/**
	 * Puts the Bouncy Castle provider first in the provider list once per class load, ahead of the
	 * others for lookups such as the SHA1withRSA signature.
	 */
	static
	{
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}
	
	public CopyOfUploadPhotoThread(PersonTask person,Handler handler)
	{
		this.mPerson = person;
		this.mHandler = handler;
	}
	
	//单独线程实现图片比对上传
	@Override
	public void run() 
	{
		if(mPerson != null)
		{
			//申请guid
			if(Check.IsStringNULL(mPerson.getStrTaskGuid()))
				mPerson.setStrTaskGuid(GuidUtil.CreateGuid());
			if(mHttpUpConnection == null)
				mHttpUpConnection = new HttpConnection();
			
			iTryCount = 0;
			String strPhoto = null;
			//活体检测成功才获取最佳照片
			if(mPerson.isbBodySuccess())
			{
				//选取最佳照片上传
				int iTotalCount = 0;
				if(InvokeSoLib.getInstance() != null)
				{
					iTotalCount = InvokeSoLib.getInstance().getOFPhotoNum();
					Log.i("CA2", "最优人脸照片数量:" + iTotalCount);
				}
				// The boolean result of each conversion is ignored, so one failed index does not
				// stop the others.
				for (int i = 0; i < iTotalCount; i++) 
				{
					NV21PhotoBufParam outImgParam = new NV21PhotoBufParam();
					_getBestPhotoFromBottom(outImgParam,i);
				}
				OFDataParam outParam = new OFDataParam(); 
				// Reads the combined buffer only after every per-index JPEG has been written back;
				// the result stays null if liveness failed.
				strPhoto = _getBestPhotoFromBottom(outParam); 
			}
			while(!IsExit())
			{
				if(_GetBestPhotoResult(mPerson.isbBodySuccess(),strPhoto))
					ThreadEnd();
			}
		}
	}
		
	//获取比对结果
	private boolean _GetBestPhotoResult(boolean bBodySuccess,String strPhoto)
	{
		//开始比对
		if(!mPerson.isbCompareFinish())
		{
			//比对调用
			Log.i("CA2", "开始上传");			
			// Skipped once the comparison is finished, so a task is posted only once; both
			// outcomes below set the finish flag.
			if(_SetOneBestPhoto(mPerson.getStrTaskGuid(), mPerson.getPhone(), mPerson.getStrPersonName(), mPerson.getStrPersonId(), bBodySuccess,strPhoto))
			{					
				
				String result=faceAuth(mPerson.getPhone(), mPerson.getStrPersonName(), mPerson.getStrPersonId(), strPhoto);
				System.out.println("result:"+result);
				if(_ParseCompareResult(result))
				{
					//比对结束
					Log.i("CA2", "上传成功");
					mPerson.setbCompareFinish(true);
					// what carries the server's Result code and obj carries its info text.
					Message msg = new Message();
					msg.what = mPerson.getiCompareSucess();
					msg.obj = mPerson.getStrCompareResult();
					mHandler.sendMessage(msg);
				} 
				else
				{
					//解析失败
					
					Log.i("CA2", "上传失败");
					mPerson.setbCompareFinish(true);
					// -15 marks a reply that could not be parsed and is sent as an empty message
					// with that code.
					mPerson.setiCompareSucess(-15);
					mHandler.sendEmptyMessage(-15);
				}	
				
			}
		}
		return true;
	}
		
	//获取NV21照片，旋转缩放后转为JPG写回底层
	private boolean _getBestPhotoFromBottom(NV21PhotoBufParam outParam,int iIndex) 
	{
		try 
		{
			if (InvokeSoLib.getInstance() != null) 
			{
				// The native layer fills outParam with the NV21 bytes, width and height for this
				// index.
				InvokeSoLib.getInstance().getPhotoNV21Buffer(iIndex, outParam);
			}

			if (outParam.FeatureBuf != null) 
			{
				Log.i("CA2", "照片size:" + outParam.FeatureBuf.length);
				mOutStream = new ByteArrayOutputStream();
				mYuvImg = new YuvImage(
						outParam.FeatureBuf, ImageFormat.NV21,
						outParam.iWidth, outParam.iHeight, null);
				mOutStream.reset();
				// The whole frame is compressed to JPEG at quality 100, then decoded back to a
				// Bitmap so it can be transformed.
				mYuvImg.compressToJpeg(new Rect(0, 0,
						outParam.iWidth, outParam.iHeight), 100,
						mOutStream);

				mBMPTemp = BitmapFactory.decodeByteArray(
						mOutStream.toByteArray(), 0, mOutStream.size());
				Matrix matrix = new Matrix();
				// Rotates by -90 degrees and caps the pre-rotation height at 240: a 640x480 frame
				// gives scale 0.5 on both axes and ends up 240x320.
				matrix.postRotate(-90);

				// 缩放
				if (mBMPTemp.getHeight() > 240f) {
					float scale = 240f / mBMPTemp.getHeight();
					matrix.postScale(scale, scale);
				}						

				mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0,
						mBMPTemp.getWidth(), mBMPTemp.getHeight(),
						matrix, true);

				byte[] JpgBuffer = BmpUtil.Bitmap2Bytes(mBMPTemp);
				// The JPEG replaces the slot at the same index in the native layer.
				InvokeSoLib.getInstance().setPhotoJpgBuffer(iIndex, JpgBuffer);						
			}					
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		} 
		finally 
		{
			try 
			{
				// Runs on every path, so the stream is closed and the YUV reference dropped even
				// after an exception.
				if (mOutStream != null)
					mOutStream.close();
				mYuvImg = null;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}

		return true;
	}
	
	//获取数据缓冲区并转为Base64
	private String _getBestPhotoFromBottom(OFDataParam outParam) 
	{
		// Returns null when there is no native instance, no buffer, or an exception.
		String temp = null;
		try 
		{
			if (InvokeSoLib.getInstance() != null) 
			{
				InvokeSoLib.getInstance().getDataBuffer(outParam);
			}

			if (outParam.DataBuf != null) 
			{
				Log.i("CA2", "总size:" + outParam.DataBuf.length);
				temp = Base64ImgUtil.GetImageStr(outParam.DataBuf);
			}					
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return temp;
	}
	
	//设置最佳照片流程
	private boolean _SetOneBestPhoto(String strTaskGuid,String phone,String strPersonName,String strPersonId,boolean isBodyCheckSussess,String strPhotoBase64) 
	{	
		return true;
	}

	private boolean _ParseCompareResult(String result) 
	{
		try 
		{
			// Missing keys leave the earlier values in place, and any valid JSON object counts as
			// parsed. An empty or non-JSON reply, such as the "" faceAuth returns on error, throws
			// JSONException and yields false, which leads to -15.
			JSONObject jsonObject = new JSONObject(result);
			if (mPerson != null) 
			{
				if (jsonObject.has("Result")) {
					mPerson.setiCompareSucess(jsonObject.getInt("Result"));
				}

				if (jsonObject.has("info")) {
					mPerson.setStrCompareResult(jsonObject
							.getString("info"));
				}
			}
			System.out.println("setiCompareSucess="+mPerson.getiCompareSucess());
			System.out.println("setStrCompareResult="+mPerson.getStrCompareResult());
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * BizSN is "XY" plus the current epoch milliseconds, so each call gets a new serial. The
	 * Person and Face objects are nested in the request JSON, the string is signed, and three form
	 * fields are posted through UrlConnect. Any exception returns an empty string.
	 */
	private String faceAuth(String phone,String strPersonName,String strPersonId,String strPhotoBase64){
		
		StringBuffer faceRequest = new StringBuffer();
		String result="";
		String SignatureAlgorithm="SHA1withRSA";
		//交易码版本
		String AppID="YOUR_APP_ID";
		//交易流水号
		String BizSN="XY"+new Date().getTime();
		//应用标识
		String	ClientName="XYAPP";
		//客户端类型
		String	ClientType="android";
		Map<String,Object> mapMi=new HashMap<String,Object>();
		String SignatureValue="";
		try
		{
			//参与人信息
			String PersonName=new String(strPersonName.getBytes(),"UTF-8");
			String PersonID=strPersonId;
			String Mobilephone=phone;
			
			String FacePhoto=strPhotoBase64;
			//自助通采用拼接字符串方式调用接口
			faceRequest.append("{\"AppID\":\"").append(AppID).append("\",");
			faceRequest.append("\"BizSN\":\"").append(BizSN).append("\",");
			faceRequest.append("\"ClientName\":\"").append(ClientName).append("\",");
			faceRequest.append("\"ClientType\":\"").append(ClientType).append("\",");
				//参与人接口
			faceRequest.append("\"Person\":{\"PersonName\":\"").append(PersonName).append("\",");
			faceRequest.append("\"PersonID\":\"").append(PersonID).append("\",");
			faceRequest.append("\"Mobilephone\":\"").append(Mobilephone).append("\"},");
				//图片接口
			faceRequest.append("\"Face\":{\"FacePhoto\":\"").append(FacePhoto).append("\"}}");	
			
			JSONObject requestJson=new JSONObject();
			requestJson.put("AppID",AppID);
			requestJson.put("BizSN",BizSN);
			requestJson.put("ClientName",ClientName);
			requestJson.put("ClientType",ClientType);
			//参与人信息值对
			JSONObject person=new JSONObject();
			person.put("PersonName",PersonName);
			person.put("PersonID",PersonID);
			person.put("Mobilephone",Mobilephone);
			requestJson.put("Person", person);
			
			JSONObject face=new JSONObject();
			face.put("FacePhoto",FacePhoto);
			requestJson.put("Face", face);
			
			String FaceRequest=requestJson.toString();
			
			//私钥签名方法
			P12CertificateInfo p12CertificateInfo = new P12CertificateInfo();
			// The signature covers exactly the string sent as FaceRequest, so both must come from
			// this one toString result.
			SignatureValue = p12CertificateInfo.sign(FaceRequest);
			System.out.println("FaceRequest:"+FaceRequest);
			System.out.println("SignatureValue:"+SignatureValue);
			
			// Each value is URL-encoded as UTF-8, so the JSON and Base64 text survive form
			// encoding.
			String params =
					"FaceRequest="+ URLEncoder.encode(FaceRequest, "UTF-8") +
					"&SignatureAlgorithm="+ URLEncoder.encode(SignatureAlgorithm, "UTF-8") +
					"&SignatureValue="+URLEncoder.encode(SignatureValue, "UTF-8");
			
			UrlConnect urlConnect= new UrlConnect();
			result=urlConnect.httpPost(params);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
		
		return result;
	}
}

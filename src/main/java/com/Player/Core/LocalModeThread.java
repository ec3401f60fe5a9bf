/*
 * Serves file orders from a NewAllStreamParser against the directory
 * NewAllStreamParser.sSaveModeDirName. thread_proc polls for one order per pass, then does one of
 * three things: it reads a file and returns its bytes, writes the order's data to a file, or
 * deletes the file when a write order has no data. It reports reads, writes and deletes back to
 * the parser with a status code. Every path, built as dir + '/' + name, goes through isInsideDir
 * first. The static isRun flag is true while a pass is fetching or handling an order.
 */
package com.Player.Core;

import android.util.Log;

import com.Player.Source.TFileOpOrder;
import com.stream.NewAllStreamParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocalModeThread extends  Thread{


	public NewAllStreamParser getpStreamParser() {
		return pStreamParser;
	}

	public LocalModeThread(NewAllStreamParser pStreamParser){

		this.pStreamParser = pStreamParser;
	
	}
	
	public LocalModeThread() {

		this.pStreamParser=new NewAllStreamParser();
	
	}
	
	public void setpStreamParser(NewAllStreamParser pStreamParser) {
		this.pStreamParser = pStreamParser;
	}
    
	NewAllStreamParser pStreamParser;
	/**
	 * Static, so shared by all instances; true from the start of each pass until its order or
	 * empty poll is done.
	 */
	public static boolean isRun = false;
	@Override
	public void run() {
		thread_proc();
	}

	/**
	 * Compares canonical paths, which drop '..' parts, and accepts the file only if its path
	 * starts with dir plus a separator. Example: dir "/data/save" with name "../x" gives
	 * "/data/x", which is not under "/data/save/", so the result is false. The separator also
	 * keeps "/data/saveX" from matching. An IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, File file)
	{
		try {
			String base = new File(dir + '/').getCanonicalPath();
			if (!base.endsWith(File.separator))
			{
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/*
	 * 打开文件
	 */
    InputStream isFileExsitToInStream(String dir,String fileName)
    {
    	// Returns an open stream the caller must close, or null if the name leads outside dir or
    	// the file is missing.
    	InputStream infilestream = null;	      	
		try {
			File Configfile = new File(dir+'/'+fileName);
	        				
			if (!isInsideDir(dir, Configfile) || Configfile.exists() == false)
			    {
				      infilestream = null;
			    }
		    else
			    {
			    	infilestream = new FileInputStream(Configfile);
			   	
    	
			    }
             }
		catch (IOException e) {
		


			e.printStackTrace();
		}
	
	   return infilestream;
	
    }
    
    /*
     * 打开文件
     */
    FileOutputStream isFileExsitToOutStream(String dir,String fileName)
    {
    	// Creates dir with mkdir and the file if needed, then opens the file without append, so
    	// old content is dropped. Returns null if the name is outside dir or on IOException.
    	FileOutputStream outFileStream = null;
    	
				try {
					File Configfile = new File(dir+'/'+fileName);
					if (!isInsideDir(dir, Configfile))
					{
						return null;
					}
	                 
					File fileDir = new File(dir);
					if(!fileDir.exists())
					{
						fileDir.mkdir();

					}
					
					if(Configfile.exists() == false)
					{	
						Configfile.createNewFile();
					}
					outFileStream = new FileOutputStream(Configfile);
					
				
				} catch (IOException e) {
			
				}
				

	            return outFileStream;
	
    }
    
    /*
     * 删除设备列表
     */
    void DeleteDevListFile(String dir,String fileName)
    {
    	
    	
    	File Configfile = new File(dir+'/'+fileName);
    	if (!isInsideDir(dir, Configfile))
    	{
    		return;
    	}
    	
        File fileDir = new File(dir);
     
        if(fileDir.exists())
        {
        	if (Configfile.exists() == true)
        	{
        		Configfile.delete();
       	    }
        }
        
    	
	
    }
    
    /*
     * 获取文件大小
     */
    long  GetFileSize(String dir,String fileName)
    {
    	// Returns 0 for a name outside dir, a missing dir or a missing file, as well as for an
    	// empty file.
    	long filesize = 0;
    	
    	
    	File Configfile = new File(dir+'/'+fileName);
    	if (!isInsideDir(dir, Configfile))
    	{
    		return filesize;
    	}
    	
        File fileDir = new File(dir);
     
        if(fileDir.exists())
        {
        	if (Configfile.exists() == true)
        	{
        		filesize = Configfile.length();
       	    }
        }
        
    	
        return filesize;
    	
    }
    
    
	/*
	 * 线程处理
	 */
	void thread_proc()
	{
		try
		{
			// The flag is static on NewAllStreamParser, so clearing it stops every instance after
			// its current pass.
			while(NewAllStreamParser.saveModeisRun)
			{
			    isRun = true;
			    byte[] bFileDataArray = null;
			    TFileOpOrder tFileOpOrder =  new TFileOpOrder();
			    // Fills tFileOpOrder and returns the order's data bytes, which a write order
			    // stores as the file content; a null result ends the pass with no response.
			    bFileDataArray = pStreamParser.Client_SFIGetOpFileOrder(tFileOpOrder,100);
				  
			    if (bFileDataArray == null)
			    {
				   isRun = false;
				   continue;
			    }
			  
				
				if(tFileOpOrder.iOrderId == 0)//read
			    {
					InputStream infilestream;
					
				    infilestream = isFileExsitToInStream(NewAllStreamParser.sSaveModeDirName,tFileOpOrder.sFileName); 
				    		
					if (infilestream == null)
					{
						//文件不存在
						byte[] bReadBuf = new byte[200];
					    // Status 2 covers both a missing file and a name outside dir, and is sent
					    // with a 200-byte zeroed buffer.
					    pStreamParser.Client_SFIReturnReadFileResp(2, tFileOpOrder.iRequId, tFileOpOrder.sFileName, bReadBuf, bReadBuf.length);
					}
					else
					{
						//文件存在
						try
						{
							// The buffer is sized by available() and filled by a single read.
							byte[] bReadBuf = new byte[infilestream.available()];
							infilestream.read(bReadBuf);
						    pStreamParser.Client_SFIReturnReadFileResp(0, tFileOpOrder.iRequId, tFileOpOrder.sFileName, bReadBuf, bReadBuf.length);
						}
						catch (IOException e)
						{
							// Status 1 reports that the file could not be read; the loop goes on
							// serving the later orders.
							e.printStackTrace();
							pStreamParser.Client_SFIReturnReadFileResp(1, tFileOpOrder.iRequId, tFileOpOrder.sFileName, new byte[0], 0);
						}
						finally
						{
							// An IOException from close reaches the outer catch and ends the
							// thread.
							infilestream.close();
						}
					}
					
					Log.i("LocalModeThread", "Read....sFileName:" + tFileOpOrder.sFileName);
				   }
				   else if (tFileOpOrder.iOrderId == 1)//write
				   {
					  if (tFileOpOrder.iFileDataLen > 0)
					  {
						  FileOutputStream outFileStream;
						  //创建文件
						  outFileStream = isFileExsitToOutStream(NewAllStreamParser.sSaveModeDirName,tFileOpOrder.sFileName);
						 
						  if(outFileStream == null)
						  {

								// Status 1 also covers a name outside dir.
								pStreamParser.Client_SFIReturnWriteFileResp(1, tFileOpOrder.iRequId, tFileOpOrder.sFileName);
						  }
						  else
						  {
							  try
							  {
								    //写入outFileStream
							     	outFileStream.write(bFileDataArray);
								  
									pStreamParser.Client_SFIReturnWriteFileResp(0, tFileOpOrder.iRequId, tFileOpOrder.sFileName);
							  }
							  catch (IOException e)
							  {
									// Status 1 also reports a write that failed, e.g. on a full disk;
									// the loop goes on serving the later orders.
									e.printStackTrace();
									pStreamParser.Client_SFIReturnWriteFileResp(1, tFileOpOrder.iRequId, tFileOpOrder.sFileName);
							  }
							  finally
							  {
									outFileStream.close();
							  }
						  }
						  
						 Log.i("LocalModeThread", "Write....sFileName:" + tFileOpOrder.sFileName);
					   }
					   else
					   {
						   //删除设备信息列表
						   DeleteDevListFile(NewAllStreamParser.sSaveModeDirName,tFileOpOrder.sFileName);
						   // Status 0 is sent whether or not the file existed.
						   pStreamParser.Client_SFIReturnWriteFileResp(0, tFileOpOrder.iRequId, tFileOpOrder.sFileName);
					   }
				  }
			 
				  isRun = false;
				}
		
		      isRun = false;
		}
		
		 catch (FileNotFoundException e)
		{
		
			e.printStackTrace();
		} 
		 
		 catch (IOException e) 
		 {
		
			e.printStackTrace();
		}
		
		
	}
}

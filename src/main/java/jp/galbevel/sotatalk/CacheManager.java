/*
 * Writes cached byte arrays to files on a background thread and deletes the oldest files once the
 * cache directory passes a byte limit. requestCache puts a CacheInfo on an unbounded queue, and
 * the CacheTask worker takes each one and writes it to a file. After each write to a non-empty
 * path it asks a second checker thread to scan the directory. The shared isStop flag ends both
 * loops, and dispose sets it and then wakes the worker. The shared reading flag is set by read
 * while it decodes an audio file, and the checker waits on it before each deletion.
 */
package jp.galbevel.sotatalk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import jp.galbevel.RobotLib.CRobotUtil;
import jp.galbevel.util.StringUtils;

public class CacheManager {
	private static final String TAG = CacheManager.class.getSimpleName();
    /**
     * 1 MB = 1,048,576 bytes. Being a long, it makes the constructor multiply in long, so 4096 MB
     * gives 4,294,967,296 bytes without int overflow.
     */
    private static final long MB_2_BYTE = 1024 * 1024;
    
    /**
     * One write request. dispose posts an instance with null path and null data only to unblock
     * the worker's take.
     */
    public static class CacheInfo {
        // キャッシュ済みファイルパス
        // 空の場合は終了希望とみなす
        public String path;
        /**
         * Written to the file byte for byte as its whole contents.
         */
        public byte[] data;
        
        public CacheInfo() {}
        public CacheInfo(String path, byte[] data) {
            this.path = path;
            this.data = data;
        }
    }
    
    /**
     * Unbounded, so offer never blocks the caller; requests are written in FIFO order.
     */
    private LinkedBlockingQueue<CacheInfo> queue = new LinkedBlockingQueue<CacheInfo>();

    // ループ中断フラグ
    private AtomicBoolean isStop = new AtomicBoolean(true);
    
    /**
     * Set to null once dispose has joined it.
     */
    private Thread task;
    
	/** Wavファイルで読み込み中かどうか
	 *  再生中のキャッシュファイルを削除させないようにする
	 */
	private AtomicBoolean reading = new AtomicBoolean(false);
    
    /**
     * コンストラクタ
     * @param cacheDirPath キャッシュ用ディレクトリ
     * @param cacheDirSizeMB キャッシュディレクトリのサイズ制限(MB)
     */
    public CacheManager(String cacheDirPath, int cacheDirSizeMB) {
    	// MBをByte単位に変換
    	long cacheDirSize = cacheDirSizeMB * MB_2_BYTE;
    	// running from here, so a dispose() before the worker reaches run() still stops it
    	this.isStop.set(false);
    	// The queue and both flags are passed as the same objects, so setting them here is seen by
    	// the worker and its checker thread.
    	task = new Thread(new CacheTask(queue, this.isStop, cacheDirPath, cacheDirSize, this.reading));
        task.start();
    }
    
    /**
     * ファイナライザ
     */
    @Override
    protected void finalize() throws Throwable
    {
    	try {
            super.finalize();
        } finally
        {
            this.dispose();
        }
    }
    
    /**
     * キャッシュ書き込みリクエストを投げる
     * @param cacheData キャッシュ情報
     */
    public void requestCache(CacheInfo cacheData) {
        CRobotUtil.Log(TAG, "requestCache");
        if(cacheData == null) {
            CRobotUtil.Err(TAG, "cache info is null");
            return;
        }
        
        queue.offer(cacheData);
    }
    
    /**
     * ファイルからデータを読み込む
     * @param path 対象ファイルのパス
     * @return 取得したデータ
     */
    public byte[] read(String path) {
    	CRobotUtil.Log(TAG, String.format("readSEData filePath:%s", path));
    	
        if(StringUtils.isNullOrEmpty(path)) {
            return null;
        }
        
        File f = new File(path);
        if(!f.exists()) {
            return null;
        }

        AudioInputStream ais = null;
        byte[] dat = null;
        // the checker deletes no file while this is set
        reading.set(true);
        try {
            // AudioSystem parses the file header, so the returned bytes are the audio sample data
            // only. Returns null for an empty path, a missing file, or a failed read.
            ais = AudioSystem.getAudioInputStream(new File(path));
            // The buffer is sized from the count of sample bytes still available in the decoded
            // stream.
            dat = new byte[ais.available()];
            ais.read(dat);
        }catch(Exception ex) {
            ex.printStackTrace();
            dat = null;
        }finally {
            reading.set(false);
            try {
                if(ais != null) {
                	ais.close();
                }
            }catch(IOException ex) {
                ex.printStackTrace();
            }
        }
        return dat;
    }
    
    /**
     *  破棄
     */
    public void dispose() {
    	CRobotUtil.Log(TAG, "dispose");
    	// isStop is true once dispose() has run, so a second call returns here.
    	if(this.isStop.get()) {
    		CRobotUtil.Log(TAG, "already stoped");
    		return;
    	}
    	
    	// Set before waking the worker, so its check after take sees it and breaks without
    	// writing.
    	this.isStop.set(true);
        // Pending writes are dropped, not flushed.
        this.queue.clear();
        // Wakes the worker blocked in take.
        this.requestCache(new CacheInfo());
        
        if(this.task != null){ 
            try {
                // Waits up to 30,000 ms; on timeout the thread reference is dropped anyway.
                this.task.join(30 * 1000);
            }catch(InterruptedException e) {
                e.printStackTrace();
            }
            this.task = null; 
        }
    }
    
    private static class CacheTask implements Runnable {
        private LinkedBlockingQueue<CacheInfo> queue;
        private AtomicBoolean isStop;
        /**
         * Capacity 1: when a check is already pending, offer returns false, so a burst of writes
         * collapses into one directory scan.
         */
        private LinkedBlockingQueue<String> chkQueue = new LinkedBlockingQueue<String>(1);
        private String cacheDir;
        /**
         * Limit in bytes, already converted from MB by the constructor.
         */
        private long maxDirSize;

        /** Wavファイルで読み込み中かどうか
         *  再生中のキャッシュファイルを削除させないようにする
         */
        private AtomicBoolean reading;
        
        public CacheTask(LinkedBlockingQueue<CacheInfo> queue, AtomicBoolean stopFlag, String cacheDir, long maxDirSize, AtomicBoolean readFlag) {
            this.queue = queue;
            this.isStop = stopFlag;
            this.cacheDir = cacheDir;
            this.maxDirSize = maxDirSize;
            this.reading = readFlag;
        }
        
        @Override
        public void run() {
        	// 開始
    		CRobotUtil.Log(TAG, "run");
        	
        	// ディレクトリサイズ確認スレッド作成
    		Thread chkTh = new Thread(new Runnable() {
				@Override
				public void run() {
					// Scans run on their own thread so deleting files doesn't delay queued writes.
					checkCacheDir();
				}
    		});
    		chkTh.start();
    		
    		// キャッシュファイル取得
            while(isStop.get() == false) {
                CacheInfo cacheData = awaitRequest();
                
                // Recheck after waking, so the empty request posted by dispose is discarded here.
                if(isStop.get()) {
                    break;
                }
                if(cacheData == null)
                    continue;
                
                write(cacheData.path, cacheData.data);
                
                // ファイルサイズ確認スレッドに確認依頼を送信
                if(StringUtils.isNullOrEmpty(cacheData.path) == false) {
        		    chkQueue.offer(cacheData.path);
                }
            }
            // Releases a checker that may be polling this flag inside its deletion loop.
            this.reading.set(false);
            
            // ディレクトリサイズ確認スレッドにEndを通知する
            chkQueue.clear();
    		chkQueue.offer("");
            
            try{
                // Waits at most 10,000 ms for the checker to finish.
                chkTh.join(10 * 1000);
            }catch(InterruptedException e){
                e.printStackTrace();
            }
        }
        
        // キャッシュ情報を取得する
        private CacheInfo awaitRequest() {
        	CRobotUtil.Log(TAG, "awaitRequest");
            // 例外発生時は同じリクエストを再度取得
            while(true) {
                try {
                    // Blocks until a request arrives; any exception is logged and take is retried.
                    return queue.take();
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        /**
         * キャッシュ書き込み処理
         * @param path 書き込み先ファイルパス
         * @param buf 書き込むデータ
         */
        private void write(String path, byte[] buf) {
        	CRobotUtil.Log(TAG, "write");
            // Empty path or data writes nothing, so a request like the one dispose posts leaves no
            // file.
            if(StringUtils.isNullOrEmpty(path) || buf == null || buf.length <= 0) {
            	CRobotUtil.Err(TAG, "cache path or data is empty");
                return;
            }
            
            // すでに同名のファイルがある場合、日付を更新するため一回削除
            File f = new File(path);
            if(f.exists()) {
            	CRobotUtil.Log(TAG, "cache file exists. delete file");
                f.delete();
                // A fresh File object for the path after the old file is deleted.
                f = new File(path);
            }
            f.setWritable(true, true);
            f.setReadable(true, true);
            
            // ファイル書き出し
            FileOutputStream fos = null;
            try {
            	// Creates the file, or truncates it if it exists.
            	fos = new FileOutputStream(f);
            	fos.write(buf);
                fos.close();
            }catch(Exception ex) {
            	ex.printStackTrace();
            }finally {
            	try {
            		// Also covers a failed write; a second close on an already closed
            		// FileOutputStream does nothing.
            		if(fos != null)
            		    fos.close();
            	}catch(Exception ex) {
            		ex.printStackTrace();
            	}
            }
        }
        
        // ディレクトリ確認リクエストを取得する
        private String awaitCheckRequest() {
        	CRobotUtil.Log(TAG, "awaitCheckRequest");
            // 例外発生時は同じリクエストを再度取得
            while(true) {
                try {
                    return chkQueue.take();
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        /**
         * ディレクトリ内のファイルサイズ合計が指定されたサイズ以内かチェックする
         */
        private void checkCacheDir() {
        	
        	while(this.isStop.get() == false) {
        		// The returned path is ignored; any request triggers a scan of the whole
        		// directory.
        		awaitCheckRequest();
        		if(isStop.get()) {
        			break;
        		}
        		
	        	// ファイルリストを取得
	        	File dir = new File(this.cacheDir);
	        	// listFiles returns null when the path is not a readable directory; the scan is
	        	// then skipped until the next request.
	        	File files[] = dir.listFiles();
	        	if(files == null) {
	        		continue;
	        	}
	        	
	        	// 日付で降順ソート
	        	Arrays.sort(files, new Comparator<File>() {
	        		@Override
	        		public int compare(File f1, File f2) {
	        			// Newest first, so recent files count toward the limit before older ones.
	        			return Long.compare(f2.lastModified(), f1.lastModified());
	        		}
	        	});
	        	long sumSize = 0;
	        	
	        	// 合計サイズが閾値を超えるまで足していく
	        	// 閾値を超えたファイルはすべて削除する
	        	for(File file : files) {
	        		// 終了要求
	        		if(this.isStop.get())
	        			break;
	        		
	        		long size = file.length();
	        		// Example with a 1 MB limit (1,048,576 bytes) and files of 600,000, 400,000
	        		// and 100,000 bytes, newest first: sums are 600,000, 1,000,000 and 1,100,000,
	        		// so only the oldest file is deleted. Once the limit is passed the sum only
	        		// grows, so every older file after that one is deleted too.
	        		sumSize += size;
	        		
	        		if(sumSize > this.maxDirSize) {
	                    // 読み込み状態の時は読み込みが終了するまで待つ
	                    while(reading.get()) {
	                        CRobotUtil.wait(100);
	                    }
	                    // Checked again because the file may have gone during the wait.
	                    if(file.exists()) {
	                        file.delete();
	                    }
	        		}
	        	}
        	}        	
        }
    }
}

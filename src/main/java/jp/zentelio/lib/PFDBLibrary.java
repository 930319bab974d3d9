/*
 * Binds the native library PFDB through JNA and maps its database-management structures. The
 * header records slot capacity, entry count, ID ranges and feature size, plus pointers to the
 * record array, the feature memory and the used-ID array. Each record holds a user ID, a feature
 * size, a feature pointer and a link to the next record, so records can chain into a list.
 */
package jp.zentelio.lib;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

import java.util.Arrays;
import java.util.List;

public interface PFDBLibrary extends Library{
	
	String JNA_LIBRARY_NAME = "PFDB";
	/**
	 * Both lookups run when the interface is initialised. A missing PFDB library therefore fails
	 * with UnsatisfiedLinkError on the first use of JNA_NATIVE_LIB or INSTANCE, not on reading the
	 * int constants, which are compile-time constants.
	 */
	NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(PFDBLibrary.JNA_LIBRARY_NAME );
	PFDBLibrary INSTANCE = Native.loadLibrary( PFDBLibrary.JNA_LIBRARY_NAME , PFDBLibrary.class);
	
	//リターン
	public static final int PFDB_STATUS_OK = 0;      /* 正常終了（負の無効値以外） */
	public static final int PFDB_STATUS_NG = -1;      /* 致命的エラー（何もできない） 				*/
	public static final int PFDB_LICENSE_NG = -101;      /* ライセンスエラー 				*/
	
	public static final int PFDB_USRID_OFFSET = 1;		//!< ID のオフセット値
	
	//状態の定数
	public static final int PFDB_ST_UNUSE = -1;			//!< slot の dataArray が未使用の状態
	
	public static class PFDB_Mng extends Structure {
		
		public short maxnum;			//!< slot に収納可能なデータの最大数
		public short entnum;			//!< slot に収納されているデータの数
		public short idmin;				//!< slot の有効 ID の下限値
		public short idmax;				//!< slot の有効 ID の上限値
		public short usridmin;			//!< dbDatBaseを作成する際に使用したuserIDの下限値
		public short usridmax;			//!< dbDatBaseを作成する際に使用したuserIDの上限値
		public short featsize;			//!< 特徴のサイズ（バイト単位）
		public short dummy;				//!< sizeof() を用いた場合の境界調整用ダミー変数
		/**
		 * Typed as PFDB_Data.ByReference so JNA maps this field as a pointer to a record rather
		 * than embedding a record inline in the header.
		 */
		public PFDB_Data.ByReference pDataArray;	//!< PDBData構造体配列の先頭ポインタ
		public Pointer pFeatArray;			//!< 特徴データの配列の入っているメモリ領域の先頭ポインタ
		public PointerByReference ppUsrArray;	//!< 使用されているID配列のポインタ
		@Override
		protected List getFieldOrder() {
			return Arrays.asList(new String[] { "maxnum" , "entnum" , "idmin" , "idmax" , "usridmin" , "usridmax" , "featsize" , "dummy" , "pDataArray" , "pFeatArray" , "ppUsrArray" });
		}
	}
	
	public static class PFDB_Data extends Structure {
		
		public short usrid;			//!< その構造体に入っているデータのID値
		public short size;			//!< featのサイズ
		public Pointer data;			//!< 特徴へのポインタ
		/**
		 * ByReference makes next a pointer field, which is what lets one record point to another.
		 */
		public PFDB_Data.ByReference next;			//!< 次の構造体へのポインタ
		@Override
		protected List getFieldOrder() {
			return Arrays.asList(new String[] { "usrid" , "size" , "data" , "next" });
		}
		public static class ByReference extends PFDB_Data implements Structure.ByReference {}
		
	}
}

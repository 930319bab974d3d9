/*
 * Trims a directory to a given count of files with a given name ending by deleting the oldest.
 * removeOldFiles lists plain files ending in the suffix, sorts them newest first with
 * FileSortTimeStamp, and tries to delete every entry from index max_file_num on.
 */
package jp.galbevel.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtil {

	/**
	 * 指定したファイル数以上の場合、古いファイルから削除
	 * @param dir_str
	 * @param extention
	 * @param max_file_num
	 * @return 削除したファイルリスト
	 */
	public static File[] removeOldFiles(final String dir_str, final String extention, int max_file_num){
		File dir = new File(dir_str);
		FileFilter filter = new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				if(pathname==null||pathname.isDirectory()){
					return false;
				}
				return pathname.getName().endsWith(extention);
			}
		};
		File[] files = dir.listFiles(filter);
		if(files == null)
			return null;
		// Returns null, not an empty array, when listing fails or the count is within the limit; 5
		// files with a limit of 5 delete nothing.
		if(files.length<=max_file_num)
			return null;
		
		//新しい順に並び替え
		Arrays.sort(files, new FileSortTimeStamp() );
		
		ArrayList<File> deleted = new ArrayList<File>();
		//削除
		for(int i=max_file_num;i<files.length;i++){
			// Only files that delete() removed are listed.
			if(!files[i].delete())
				continue;
			deleted.add(files[i]);
			System.out.println("delete " + files[i].getName());
		}
		
		return deleted.toArray(new File[]{});
	}

	public static class  FileSortTimeStamp implements Comparator<File>{

		@Override
		public int compare(File src, File target) {
			// The arguments are swapped so that the later lastModified sorts first.
			return Long.compare(target.lastModified(), src.lastModified());
		}
		
	}
	
}

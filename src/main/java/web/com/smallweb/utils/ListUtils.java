package web.com.smallweb.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListUtils {

    private static final String SEPARATOR = ",";

    /**
     * Joins the strings with "," (strToList splits them again).
     */
    public static String listToStr(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    public static List<String> strToList(String str) {
        return new ArrayList<>(Arrays.asList(str.split(SEPARATOR)));
    }

    /**
     * @return the strings as an array, or null for a null or empty list
     */
    public static String[] listToArray(List<String> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * @return a copy of the array without the item at index
     */
    public static int[] removeOne(int[] array, int index) {
        int[] result = new int[array.length - 1];
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }

    /**
     * @return a copy of the array without the item at index
     */
    public static String[] removeOne(String[] array, int index) {
        String[] result = new String[array.length - 1];
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }

    /**
     * Removes one occurrence of str from the list.
     */
    public static void removeStr(List<String> list, String str) {
        list.remove(str);
    }

    public static boolean isHasStr(List<String> list, String str) {
        return list != null && list.contains(str);
    }

    /**
     * @return how many times str is in the list
     */
    public static int countOne(String str, List<String> list) {
        int count = 0;
        for (String s : list) {
            if (s.equals(str)) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return the compressed copy of each picture (PicCompressUtil.scal)
     */
    public static List<String> loadAllCompressFile(List<String> paths) {
        List<String> files = new ArrayList<>();
        for (String path : paths) {
            files.add(PicCompressUtil.scal(path));
        }
        return files;
    }
}

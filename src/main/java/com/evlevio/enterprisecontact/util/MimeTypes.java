/*
 * Converts between file extensions and MIME content types using two static lookup tables, both
 * filled once in the static initializer. getContentTypeByFileExt looks in the extension-to-type
 * table and falls back to application/octet-stream. getFileExtByContentType looks in the
 * type-to-extension table and falls back to keyword guesses, ending with "dat". isContainMimeType
 * tests a type against the second table's keys, by exact match or by prefix. The two tables are
 * not inverses of each other: several extensions share one type, but each type maps back to a
 * single extension, and some entries exist in only one direction.
 */
package com.evlevio.enterprisecontact.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 此类根据文件扩展名和上传文件的Content-Type互查对应的关系，
 * 该类中包含MimeTypes与文件扩展名的关系表
 */
public final class MimeTypes {

	/**
	 * Private so the class cannot be instantiated; every member is static and is used through the
	 * class name.
	 */
	private MimeTypes() {}

    /**
     * Keys are lowercase extensions without a leading dot, and many keys can share one value
     * (jpeg, jpg and jpe all map to image/jpeg). Lookups lowercase the argument but keep any dot,
     * so ".pdf" misses the table and falls back to the default type.
     */
    private static HashMap<String, String> extToType = new HashMap<String, String>();

    /**
     * Created and filled in the static block after extToType is built. A key can hold only one
     * extension, so a later put for the same type replaces the earlier one. After class
     * initialization, neither map is written again by any method here.
     */
    private static HashMap<String, String> typeToExt;

    static {
        // Entries are grouped by first letter for reading only; HashMap ignores insertion order. A
        // key put twice would keep the later value.
        extToType.put("aif", "audio/x-aiff");
        extToType.put("aiff", "audio/x-aiff");
        extToType.put("aifc", "audio/x-aiff");
        extToType.put("ai", "application/postscript");
        extToType.put("amr", "audio/amr");
        extToType.put("au", "audio/basic");
        extToType.put("avi", "video/x-msvideo");
        extToType.put("asc", "text/plain");
        extToType.put("apk", "application/vnd.android.package-archive");
        extToType.put("bin", "application/octet-stream");
        extToType.put("bmp", "image/bmp");
        extToType.put("bcpio", "application/x-bcpio");
        extToType.put("cpt", "application/mac-compactpro");
        // Like exe, dll, so, bin, dms, lha and lzh, this maps to the generic binary type. The
        // reverse table maps that type to "dat", so a round trip from "class" gives "dat", not
        // "class".
        extToType.put("class", "application/octet-stream");
        extToType.put("cpio", "application/x-cpio");
        extToType.put("csh", "application/x-csh");
        extToType.put("cdf", "application/x-netcdf");
        extToType.put("css", "text/css");
        extToType.put("cab", "application/vnd.ms-cab-compressed");
        extToType.put("doc", "application/msword");
        extToType.put("dms", "application/octet-stream");
        extToType.put("dll", "application/octet-stream");
        extToType.put("dcr", "application/x-director");
        extToType.put("dir", "application/x-director");
        extToType.put("dxr", "application/x-director");
        extToType.put("dvi", "application/x-dvi");
        extToType.put("djvu", "image/vnd.djvu");
        extToType.put("djv", "image/vnd.djvu");
        extToType.put("ez", "application/andrew-inset");
        extToType.put("exe", "application/octet-stream");
        extToType.put("eps", "application/postscript");
        extToType.put("etx", "text/x-setext");
        extToType.put("gtar", "application/x-gtar");
        extToType.put("gif", "image/gif");
        extToType.put("hqx", "application/mac-binhex40");
        extToType.put("hdf", "application/x-hdf");
        extToType.put("html",  "text/html");
        extToType.put("htm",  "text/html");
        extToType.put("igs",  "model/iges");
        extToType.put("iges", "model/iges");
        extToType.put("ice",  "x-conference/x-cooltalk");
        extToType.put("ief",  "image/ief");
        extToType.put("js",   "application/x-javascript");
        extToType.put("jpeg", "image/jpeg");
        extToType.put("jpg",  "image/jpeg");
        extToType.put("jpe",  "image/jpeg");
        extToType.put("kar",  "audio/midi");
        extToType.put("lha",  "application/octet-stream");
        extToType.put("lzh",  "application/octet-stream");
        extToType.put("latex", "application/x-latex");
        extToType.put("man", "application/x-troff-man");
        extToType.put("me",  "application/x-troff-me");
        extToType.put("ms",  "application/x-troff-ms");
        extToType.put("mid", "audio/midi");
        extToType.put("midi", "audio/midi");
        extToType.put("mpga", "audio/mpeg");
        extToType.put("mp2", "audio/mpeg");
        extToType.put("mp3", "audio/mpeg");
        extToType.put("m3u", "audio/x-mpegurl");
        extToType.put("msh", "model/mesh");
        extToType.put("mesh", "model/mesh");
        extToType.put("mov", "video/quicktime");
        extToType.put("mxu", "video/vnd.mpegurl");
        extToType.put("mpeg", "video/mpeg");
        extToType.put("mpg", "video/mpeg");
        extToType.put("mpe", "video/mpeg");
        extToType.put("movie", "video/x-sgi-movie");
        extToType.put("mif", "application/vnd.mif");
        extToType.put("nc",  "application/x-netcdf");
        extToType.put("oda", "application/oda");
        extToType.put("pdb", "chemical/x-pdb");
        extToType.put("png", "image/png");
        extToType.put("pnm", "image/x-portable-anymap");
        extToType.put("pbm", "image/x-portable-bitmap");
        extToType.put("pgm", "image/x-portable-graymap");
        extToType.put("ppm", "image/x-portable-pixmap");
        extToType.put("pdf", "application/pdf");
        extToType.put("ps",  "application/postscript");
        extToType.put("ppt", "application/vnd.ms-powerpoint");
        extToType.put("pgn", "application/x-chess-pgn");
        extToType.put("qt",  "video/quicktime");
        extToType.put("ras", "image/x-cmu-raster");
        extToType.put("ram", "audio/x-pn-realaudio");
        extToType.put("rm",  "audio/x-pn-realaudio");
        extToType.put("rpm", "audio/x-pn-realaudio-plugin");
        extToType.put("ra",  "audio/x-realaudio");
        extToType.put("rgb", "image/x-rgb");
        extToType.put("rtx", "text/richtext");
        extToType.put("rtf", "text/rtf");
        extToType.put("rar", "application/rar");
        extToType.put("roff", "application/x-troff");
        extToType.put("sh",  "application/x-sh");
        extToType.put("shar", "application/x-shar");
        extToType.put("swf", "application/x-shockwave-flash");
        extToType.put("sit", "application/x-stuffit");
        extToType.put("sv4cpio", "application/x-sv4cpio");
        extToType.put("sv4crc",  "application/x-sv4crc");
        extToType.put("so", "application/octet-stream");
        extToType.put("smi", "application/smil");
        extToType.put("smil", "application/smil");
        extToType.put("spl", "application/x-futuresplash");
        extToType.put("skp", "application/x-koan");
        extToType.put("skd", "application/x-koan");
        extToType.put("skt", "application/x-koan");
        extToType.put("skm", "application/x-koan");
        extToType.put("src", "application/x-wais-source");
        extToType.put("snd", "audio/basic");
        extToType.put("sgml", "text/sgml");
        extToType.put("sgm",  "text/sgml");
        extToType.put("silo", "model/mesh");
        extToType.put("tar",  "application/x-tar");
        extToType.put("tcl",  "application/x-tcl");
        extToType.put("tex",  "application/x-tex");
        extToType.put("texinfo", "application/x-texinfo");
        extToType.put("texi", "application/x-texinfo");
        extToType.put("t",    "application/x-troff");
        extToType.put("tr",   "application/x-troff");
        extToType.put("tiff", "image/tiff");
        extToType.put("tif",  "image/tiff");
        extToType.put("txt",  "text/plain");
        extToType.put("tsv",  "text/tab-separated-values");
        extToType.put("ustar", "application/x-ustar");
        extToType.put("vcd", "application/x-cdlink");
        extToType.put("vrml", "model/vrml");
        extToType.put("wbxml", "application/vnd.wap.wbxml");
        extToType.put("wmlc", "application/vnd.wap.wmlc");
        extToType.put("wmlsc", "application/vnd.wap.wmlscriptc");
        extToType.put("wbmp", "image/vnd.wap.wbmp");
        extToType.put("wav", "audio/x-wav");
        extToType.put("wrl", "model/vrml");
        extToType.put("wml", "text/vnd.wap.wml");
        extToType.put("wmls", "text/vnd.wap.wmlscript");
        extToType.put("xls", "application/vnd.ms-excel");
        extToType.put("xhtml", "application/xhtml+xml");
        extToType.put("xht", "application/xhtml+xml");
        extToType.put("xyz", "chemical/x-xyz");
        extToType.put("xbm", "image/x-xbitmap");
        extToType.put("xpm", "image/x-xpixmap");
        extToType.put("xwd", "image/x-xwindowdump");
        extToType.put("xsl", "text/xml");
        extToType.put("xml", "text/xml");
        extToType.put("zip", "application/zip");
        
        // uml and uixml share one type; in the reverse table the later put wins, so text/uixml
        // maps back to "uixml".
        extToType.put("uml", "text/uixml");
        extToType.put("uixml", "text/uixml");
        extToType.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"); 
        extToType.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"); 
        extToType.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"); // office2007
        // 金山专用类型
        extToType.put("wpt", "wps/doc");
        // These three extensions map to non-standard "wps/..." types, and the reverse table at the
        // end of the block maps each of them back.
        extToType.put("dpt", "wps/ppt");
        extToType.put("ett", "wps/excel");
        
        // typeToExt赋值
        typeToExt = new HashMap<String, String>();
        // The reverse table is listed separately rather than derived from extToType, so an
        // extension type missing here has no exact reverse entry. For example, "audio/amr" is not
        // a key, contains none of the fallback keywords, and so getFileExtByContentType returns
        // "dat".
        typeToExt.put("application/andrew-inset", "ez");
        typeToExt.put("application/mac-binhex40", "hqx");
        typeToExt.put("application/mac-compactpro", "cpt");
        typeToExt.put("application/msword", "doc");
        // A second spelling of the Word type that exists only in this direction; both spellings
        // resolve to "doc".
        typeToExt.put("application/vnd.ms-word", "doc");
        // Any content type that resolves to the generic binary type yields "dat", the same value
        // as the final fallback in getFileExtByContentType.
        typeToExt.put("application/octet-stream", "dat");
        typeToExt.put("application/rar", "rar");
        typeToExt.put("application/oda", "oda");
        typeToExt.put("application/pdf", "pdf");
        typeToExt.put("application/postscript", "ps");
        typeToExt.put("application/smil", "smil");
        typeToExt.put("application/vnd.mif", "mif");
        typeToExt.put("application/vnd.ms-excel", "xls");
        typeToExt.put("application/vnd.ms-powerpoint", "ppt");
        typeToExt.put("application/vnd.wap.wbxml", "wbxml");
        typeToExt.put("application/vnd.wap.wmlc", "wmlc");
        typeToExt.put("application/vnd.wap.wmlscriptc", "wmlsc");
        typeToExt.put("application/x-bcpio", "bcpio");
        typeToExt.put("application/x-cdlink", "vcd");
        typeToExt.put("application/x-chess-pgn", "pgn");
        typeToExt.put("application/x-cpio", "cpio");
        typeToExt.put("application/x-csh", "csh");
        // application/x-director is shared by dcr, dir and dxr, but only "dxr" comes back from a
        // reverse lookup. Likewise x-koan gives "skp" and postscript gives "ps".
        typeToExt.put("application/x-director", "dxr");
        typeToExt.put("application/x-dvi", "dvi");
        typeToExt.put("application/x-futuresplash", "spl");
        typeToExt.put("application/x-gtar", "gtar");
        typeToExt.put("application/x-hdf", "hdf");
        typeToExt.put("application/x-javascript", "js");
        typeToExt.put("application/x-koan", "skp");
        typeToExt.put("application/x-latex", "latex");
        typeToExt.put("application/x-netcdf", "nc");
        typeToExt.put("application/x-sh", "sh");
        typeToExt.put("application/x-shar", "shar");
        typeToExt.put("application/x-shockwave-flash", "swf");
        typeToExt.put("application/x-stuffit", "sit");
        typeToExt.put("application/x-sv4cpio", "sv4cpio");
        typeToExt.put("application/x-sv4crc", "sv4crc");
        typeToExt.put("application/x-tar", "tar");
        typeToExt.put("application/x-tcl", "tcl");
        typeToExt.put("application/x-tex", "tex");
        typeToExt.put("application/x-texinfo", "texi");
        typeToExt.put("application/x-troff", "tr");
        typeToExt.put("application/x-troff-man", "man");
        typeToExt.put("application/x-troff-me", "me");
        typeToExt.put("application/x-troff-ms", "ms");
        typeToExt.put("application/x-ustar", "ustar");
        typeToExt.put("application/x-wais-source", "src");
        typeToExt.put("application/xhtml+xml", "xhtml");
        // application/xml appears only in this table, so it converts to "xml" and passes
        // isContainMimeType. In extToType, however, "xml" maps to text/xml.
        typeToExt.put("application/xml", "xml");
        typeToExt.put("application/zip", "zip");
        typeToExt.put("audio/basic", "au");
        typeToExt.put("audio/midi", "mid");
        typeToExt.put("audio/mpeg", "mp3");
        // The three puts share one key, so only the last survives: audio/x-aiff maps to "aifc",
        // not "aif".
        typeToExt.put("audio/x-aiff", "aif");
        typeToExt.put("audio/x-aiff", "aiff");
        typeToExt.put("audio/x-aiff", "aifc");
        typeToExt.put("audio/x-mpegurl", "m3u");
        typeToExt.put("audio/x-pn-realaudio", "rm");
        typeToExt.put("audio/x-pn-realaudio-plugin", "rpm");
        typeToExt.put("audio/x-realaudio", "ra");
        typeToExt.put("audio/x-wav", "wav");
        typeToExt.put("chemical/x-pdb", "pdb");
        typeToExt.put("chemical/x-xyz", "xyz");
        typeToExt.put("image/bmp", "bmp");
        typeToExt.put("image/gif", "gif");
        typeToExt.put("image/ief", "ief");
        typeToExt.put("image/jpeg", "jpg");
        typeToExt.put("image/png", "png");
        // The second put replaces this one, so image/tiff maps to "tif".
        typeToExt.put("image/tiff", "tiff");
        typeToExt.put("image/tiff", "tif");
        // Same key twice; the later "djv" is what lookups return.
        typeToExt.put("image/vnd.djvu", "djvu");
        typeToExt.put("image/vnd.djvu", "djv");
        
        typeToExt.put("image/vnd.wap.wbmp", "wbmp");
        typeToExt.put("image/x-cmu-raster", "ras");
        typeToExt.put("image/x-portable-anymap", "pnm");
        typeToExt.put("image/x-portable-bitmap", "pbm");
        typeToExt.put("image/x-portable-graymap", "pgm");
        typeToExt.put("image/x-portable-pixmap", "ppm");
        typeToExt.put("image/x-rgb", "rgb");
        typeToExt.put("image/x-xbitmap", "xbm");
        typeToExt.put("image/x-xpixmap", "xpm");
        typeToExt.put("image/x-xwindowdump", "xwd");
        // Same key twice; model/iges ends up mapped to "iges".
        typeToExt.put("model/iges", "igs");
        typeToExt.put("model/iges", "iges");
        typeToExt.put("model/mesh", "msh");
        typeToExt.put("model/vrml", "vrml");
        typeToExt.put("text/css", "css");
        // Overwritten by the next line, so text/html maps to "htm".
        typeToExt.put("text/html", "html");
        typeToExt.put("text/html", "htm");
        typeToExt.put("text/plain", "txt");
        typeToExt.put("text/richtext", "rtx");
        typeToExt.put("text/rtf", "rtf");
        typeToExt.put("text/sgml", "sgml");
        typeToExt.put("text/tab-separated-values", "tsv");
        typeToExt.put("text/vnd.wap.wml", "wml");
        typeToExt.put("text/vnd.wap.wmlscript", "wmls");
        typeToExt.put("text/x-setext", "etx");
        typeToExt.put("text/xml", "xml");
        typeToExt.put("video/mpeg", "mpeg");
        typeToExt.put("video/quicktime", "mov");
        typeToExt.put("video/vnd.mpegurl", "mxu");
        typeToExt.put("video/x-msvideo", "avi");
        typeToExt.put("video/x-sgi-movie", "movie");
        typeToExt.put("x-conference/x-cooltalk", "ice");
        
        // Overwritten by the next line, so text/uixml maps to "uixml".
        typeToExt.put("text/uixml", "uml");
        typeToExt.put("text/uixml", "uixml");
        
        // A second image type that converts to "png" in this direction only; extToType maps "png"
        // to image/png.
        typeToExt.put("image/vnd.png", "png");
        //office 2007
        typeToExt.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx"); 
        typeToExt.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx"); 
        typeToExt.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        typeToExt.put("application/vnd.ms-cab-compressed", "cab");
        typeToExt.put("application/vnd.android.package-archive", "apk");
        
        // 金山的mimetype
        typeToExt.put("wps/doc", "wpt");
        typeToExt.put("wps/ppt", "dpt");
        typeToExt.put("wps/excel", "ett");
    }

   
    /**
     * Lowercases the extension, so "PDF" and "pdf" both give application/pdf. A null argument
     * throws NullPointerException at toLowerCase. An unknown or dotted extension such as "xyz1" or
     * ".pdf" returns application/octet-stream, never null.
     */
    public static String getContentTypeByFileExt(String fileExt) {
        String type = extToType.get(fileExt.toLowerCase());
        if (type == null) {
            type = "application/octet-stream";
        }
        return type;
    }

    
    public static String getFileExtByContentType(String contentType) {
        // Lowercasing comes before both the exact lookup and the keyword checks, so
        // "Application/PDF" still finds "pdf". A null argument throws NullPointerException here.
        contentType = contentType.toLowerCase();
        String retExt = (String) typeToExt.get(contentType);
        // The fallback runs only when there is no exact key. That includes types that carry
        // parameters: "text/html; charset=utf-8" is not a key, contains none of the keywords
        // below, and so gives "dat".
        if (retExt == null) {
            // The checks are substring tests made in this order, so the first match wins.
            // "application/vnd.ms-word.document.macroenabled.12" gives "doc", and a type
            // containing both "word" and "excel" also gives "doc".
            if (contentType.contains("word")) {
                retExt = "doc";
            }
            else if ((contentType.contains("powerpoint")) || (contentType.contains("ppt"))) {
                retExt = "ppt";
            }
            else if (contentType.contains("excel")) {
                retExt = "xls";
            }
            else 
                retExt = "dat";
        }
        return retExt;
    }
    
    /**
     * The key set is a live view of typeToExt, so it reflects exactly the table built in the
     * static block.
     */
    public static boolean isContainMimeType(String mimeType){
    	Set<String> mimesKey=typeToExt.keySet();
    	
	    // A null argument throws NullPointerException here. Lowercasing matches the lowercase
	    // keys, so "Image/PNG" is found directly.
	    mimeType=mimeType.toLowerCase();
    	if(mimesKey.contains(mimeType)){
    		return true;
    	}else {
    		// The prefix test accepts types with trailing parameters: "text/html; charset=utf-8"
    		// starts with the key "text/html" and returns true. Any string beginning with a key
    		// also passes, such as "text/htmlx". HashMap iteration order does not matter because
    		// only a boolean is returned.
    		for(String key:mimesKey){
    			if(mimeType.startsWith(key)){
    				return true;
    			}
    			
    		}
    	}
    	return false;
    }
    
}

/*
 * Supplies lines one at a time from a 7z archive, from a directory of 7z archives, or from a plain
 * text file when PARSE_TEXT is set. setSettings must come first. Open then reads the settings and
 * prepares either a text reader or a list of archives. After that, each hasNext call fetches a
 * line into nextLine, which Next returns. For archives, processNext7Z pulls data through nested
 * steps of file, entry, 1 MB block and line, while buffer, buff_pos and IncompleteBlock carry
 * partial lines across block borders.
 */
package GraphTemplate.Functions.TrajectoryProcessing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

public class z7extractor {
    public final static String ANSI_RED = "\u001B[31m";
    public final static String ANSI_GREEN = "\u001B[32m";
    /**
     * MB is the number of bytes asked for in each block read from an archive entry.
     */
    public final static int KB = 1024, MB = KB * KB;
    protected FileReader fileReader;
    protected BufferedReader bufferedReader;
    private SevenZFile sevenZFile = null;
    private SevenZArchiveEntry entry = null;
    /**
     * Counts the lines taken from the current entry. It is reset to 0 for each entry and drives
     * the skip of the first startFrom lines.
     */
    private long entryLine = 0;
    /**
     * Holds the lines of the current block. buff_pos indexes the next one to return, and
     * IncompleteBlock marks that the last piece has not reached its newline yet.
     */
    private String[] buffer = new String[]{};
    private boolean IncompleteBlock = false;
    private int buff_pos = 0;

    protected HashMap<String, String> connSettings;
    protected HashSet<Integer> ignoreColumns;
    public String nextLine;
    public String delimiter;
    protected Integer startFrom = 0;
    protected int cntr = 0;
    /**
     * -1 means no limit on the number of lines.
     */
    protected int limit = -1;
    private String source = "";
    /**
     * A global switch: while it is false, a single source file whose name does not end in 7z
     * yields no lines.
     */
    public static boolean PARSE_TEXT = false;

    private File[] files;

    private int files_index = 0;
    private String[] skipCondition = null;

    /**
     * Reads the delimiter, dataSource, optional skip and optional ignoreColumns settings. A single
     * file goes to processFile, while a directory has its members listed as archives to read in
     * turn. Errors are printed rather than thrown to the caller.
     */
    public void Open() throws IOException {
        try {
            delimiter = connSettings.get("delimiter");
            source = connSettings.get("dataSource");
            try{
                // Integer.valueOf throws when "skip" is missing or not numeric, so startFrom then
                // keeps its current value.
                startFrom = Integer.valueOf(connSettings.get("skip"));
            }catch(Exception ignored){}

            try {
                String ignoreColumns = connSettings.get("ignoreColumns");
                if (ignoreColumns != null) {
                    buildIgnoreColumns(ignoreColumns);
                }
            }catch(Exception e){
                e.printStackTrace();
            }


            // Closing earlier readers lets Open be called again on the same object.
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (fileReader != null) {
                fileReader.close();
            }

            File f = new File(source);
            if (!f.exists()){
                throw new Exception("File "+ f +" does not exist");
            }

            if(f.isFile()){
                try {
                    processFile(source);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                files = f.listFiles();
                files_index = 0;
                // Directory members are read in name order, one archive after another.
                Arrays.sort(files);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A name not ending in 7z is read as text only when PARSE_TEXT is set, and its first startFrom
     * lines are skipped at once. A 7z name becomes a one-item file list, which is opened on the
     * first hasNext.
     */
    private void processFile(String filename) throws Exception{
        if(!filename.endsWith("7z")){
            if (!PARSE_TEXT){
                return;
            }
            source = filename;
            fileReader = new FileReader(filename);
            bufferedReader = new BufferedReader(fileReader);
            sevenZFile = null;
            // This skip goes through hasNext, so the skipped lines also count in cntr and toward
            // limit.
            for(int x = 0; startFrom> x; x++){
                hasNext();
            }

        }else{
            bufferedReader = null;
            files = new File[]{new File(filename)};
            files_index = 0;
        }

    }

    public boolean hasNext() {
        nextLine = "";
        // One line still passes when cntr equals limit. With limit 2, lines are returned while
        // cntr is 0, 1 and 2, so three lines come back in all.
        if(limit>-1 && cntr > limit){
            return false;
        }
        try {
            if (bufferedReader != null) {
                boolean result =   (nextLine = bufferedReader.readLine()) != null;
                if(result)
                    cntr++;
                return result;
            }
            boolean result = processNext7Z();
            if(result)
                cntr++;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parses a comma-separated list of column indexes. Entries that are not integers, including
     * ones with spaces such as " 2", are printed and left out.
     */
    protected void buildIgnoreColumns(String columns){
        String[] tmp = columns.split(",");
        ignoreColumns = new HashSet<>();
        for(String t : tmp){
            try {
                ignoreColumns.add(Integer.valueOf(t));
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the input array itself when no columns are ignored, otherwise a new array without
     * the listed indexes. With ignoreColumns {1}, ["a","b","c"] becomes ["a","c"], and indexes
     * beyond the array have no effect.
     */
    protected String[] removeIgnored(String[] raw_data){
        ArrayList<String> data = new ArrayList<>();
        if (ignoreColumns == null){
            return raw_data;
        }
        if(ignoreColumns.size() ==0){
            return raw_data;
        }
        for(int i = 0; i < raw_data.length; i++){
            if(!ignoreColumns.contains(i)){
                data.add(raw_data[i]);
            }
        }
        String[] r = new String[data.size()];
        return data.toArray(r);
    }


    public String Next() {
        return this.nextLine;
    }

    public void Close(){
        try {
            if(bufferedReader!= null) {
                bufferedReader.close();
            }
            if(fileReader!= null) {
                fileReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HashMap<String, String> getSettings() {
        return connSettings;
    }

    public String getType() {
        return "CSV";
    }

    public void setSettings(HashMap<String, String> connectionSettings) {
        this.connSettings = connectionSettings;
    }

    public int getProcessedCntr(){
        return this.cntr;
    }
    public String getSource() {
        return source;
    }

    /**
     * Tries each source of the next line from nearest to farthest: the current block, a new block
     * of the same entry, the next entry, then the next archive. Each step returns false once it is
     * used up, so control falls through to the next chain. On the first call no archive is open,
     * so only the last chain can succeed, and it opens files[0].
     */
    private boolean processNext7Z() {
        if(readNextLine()){
            return true;
        }
        if(readNextBlock() && readNextLine()){
            return true;
        }
        if(readNextEntry() && readNextBlock() && readNextLine()){
            return true;
        }
        if(readNextFile() && readNextEntry() && readNextBlock() && readNextLine()){
            return true;
        }
        return false;
    }

    /**
     * Returns the next buffered line after passing over lines until entryLine reaches startFrom,
     * so the skip applies at the start of every entry. When the block ended with a newline, the
     * split leaves a final empty string, which comes back as an empty line.
     */
    private boolean readNextLine(){
        if(!IncompleteBlock){
            if(buff_pos < buffer.length){
                while (entryLine < startFrom){
                    nextLine = buffer[buff_pos++];
                    entryLine++;
                }
                nextLine = buffer[buff_pos++];
                entryLine++;
                return true;
            }else{
                return false;
            }
        }

        // the last piece of an incomplete block is kept to be joined with the next block
        if(buff_pos < buffer.length-1){
            while (entryLine < startFrom){
                nextLine = buffer[buff_pos++];
                entryLine++;
            }
            nextLine = buffer[buff_pos++];
            entryLine++;
            return true;
        }else{
            return false;
        }
    }

    private  boolean readNextBlock(){
        if(sevenZFile == null){
            return false;
        }
        try {
            String block = nextBlock(sevenZFile);
            if (block == null) {
                // At the end of an entry a held-back piece is its last line, given before the next entry.
                if (IncompleteBlock) {
                    IncompleteBlock = false;
                    return true;
                }
                return false;
            }
            // Joining the held-back piece rebuilds a line cut at a block border: "ab" followed by
            // "c\nd" gives "abc\nd".
            if (IncompleteBlock && buffer.length > 0) {
                block = buffer[buffer.length - 1] + block;
            }
            // "x\ny" splits to ["x","y"] with IncompleteBlock true, and "x\ny\n" splits to
            // ["x","y",""] with it false.
            buffer = block.split("\n", -1);
            IncompleteBlock = !block.endsWith("\n");
            buff_pos =0;
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads up to MB bytes into a zero-filled array and decodes them with the platform charset.
     * The first NUL marks the end of what was read, so 300 remaining single-byte characters give a
     * 300-character string. A first byte of 0 is taken as the end of the entry and gives null, so
     * entry data must not contain NUL bytes.
     */
    private String nextBlock(SevenZFile sevenZFile) throws IOException {
        byte[] bytes = new byte[MB];
        sevenZFile.read(bytes, 0, MB);
        if(bytes[0] != 0) {
            String str = new String(bytes);
            int EOF = str.indexOf('\0');
            if(EOF != -1){
                str = str.substring(0, EOF);
            }
            return str;
        }else{
            return null;
        }
    }

    /**
     * Moves to the next entry of the open archive and resets entryLine so that the skip applies
     * again. A null from getNextEntry means the archive is finished.
     */
    private boolean readNextEntry(){
        if(sevenZFile == null){
            return false;
        }
        try {
            entry = sevenZFile.getNextEntry();
            if(entry == null){
                return false;
            }
            System.out.println( now() + " CURRENT ENTRY "+entry.getName());
            entryLine = 0;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Closes the previous archive and opens the next one in files. When all are used, it closes
     * the last one and returns false, which ends the stream. An archive that fails to open is
     * printed and also makes this call return false.
     */
    private boolean readNextFile(){
        if(files_index < files.length){
            try{
                if(sevenZFile != null){
                    sevenZFile.close();
                }
                sevenZFile = new SevenZFile(files[files_index++]);
                System.out.println( now() + " CURRENT FILE "+files[files_index-1].getAbsolutePath());
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(sevenZFile != null){
            try {
                sevenZFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    private String now(){
        return new SimpleDateFormat("yyyy/MM/dd, HH:mm:ss").format(Calendar.getInstance().getTime());
    }

    public String getCurrentEntry() {
        if (entry==null){
            return null;
        }
        return entry.getName();
    }

    public long getLine() {
        return entryLine;
    }

    /**
     * A value that is not an integer leaves limit unchanged, which is -1, no limit, by default.
     */
    public void setLimit(String v){
        try {
            limit = Integer.valueOf(v);
        }catch (Exception e){
            System.out.println("No limit set");
        }
    }
}

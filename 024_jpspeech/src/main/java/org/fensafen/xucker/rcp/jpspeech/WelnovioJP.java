package org.fensafen.xucker.rcp.jpspeech;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WelnovioJP {
    public static final String VOWEL_A = "a"; //$NON-NLS-1$
    public static final String VOWEL_I = "i"; //$NON-NLS-1$
    public static final String VOWEL_U = "u"; //$NON-NLS-1$
    public static final String VOWEL_E = "e"; //$NON-NLS-1$
    public static final String VOWEL_O = "o"; //$NON-NLS-1$
    
    public static Log log = LogFactory.getLog(WelnovioJP.class);
    /** テンプレートのパス */
    private String voicePath;
    private String welnovioPath;
    
    public WelnovioJP(){
        init();
    }

    /**
     * @return welnovioPath を戻します。
     */
    public String getWelnovioPath() {
        return welnovioPath;
    }
    /**
     * @param welnovioPath welnovioPath を設定。
     */
    public void setWelnovioPath(String welnovioPath) {
        this.welnovioPath = welnovioPath;
    }
    /**
     * @return voicePath を戻します。
     */
    public String getVoicePath() {
        return voicePath;
    }
    /**
     * @param voicePath voicePath を設定。
     */
    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }
    
    /**
     * args[0] is the text and args[1] the output file, the reverse of speak's parameter order.
     * Fewer than two arguments ends in an ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) {
        WelnovioJP mj = new WelnovioJP();
        mj.setWelnovioPath("c:\\Program files\\mbrola tools\\mbrola.exe"); //$NON-NLS-1$
        mj.setVoicePath("c:\\Program files\\mbrola tools\\jp3\\jp3"); //$NON-NLS-1$
        // Off Windows the synthesizer is found as the plug-ins find it, in welnovio.home.
        String home = System.getProperty("welnovio.home");
        if (home != null) {
            mj.setWelnovioPath(new File(home, "welnovio").getAbsolutePath());
            mj.setVoicePath(new File(home, "jp3/jp3").getAbsolutePath());
        }
        try {
            mj.speak(new File(args[1]),args[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public void speak(File file ,String text) throws IOException{
        Runtime runtime = Runtime.getRuntime();
        File tmp = File.createTempFile("voice", ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
        // The text is converted and written before the path checks below, so a missing program or
        // voice is reported only after the conversion has run.
        writeVoiceTextFile(tmp,text);
        // Both paths are required and must exist. A null or missing one fails with IOException
        // before any process starts.
        if( welnovioPath == null || !new File(welnovioPath).exists() ){
            throw new IOException("welnovio not found"); //$NON-NLS-1$
        }
        if( voicePath == null || !new File(voicePath).exists() ){
            throw new IOException("welnovio voice not found"); //$NON-NLS-1$
        }
        try {
            String[] arg = new String[] {
                    welnovioPath,
                    voicePath,
                    tmp.getAbsolutePath(),
                    file.getAbsolutePath()
            };
            if(log.isTraceEnabled())
            {
                 // Each argument is quoted in the trace line so a path with spaces reads as one
                 // argument. The string is built only when trace is enabled.
                 String tmptxt = ""; //$NON-NLS-1$
                 for(int i = 0; i < arg.length; i++)
                 {
                      tmptxt += "\"" + arg[i] + "\"" + " "; //$NON-NLS-1$ //$NON-NLS-2$
                 }
                 log.trace(tmptxt);
            }
            // The array form of exec passes each path as a single argument without a shell, so
            // spaces such as those in "Program files" do not split it. The argument order is
            // program, voice, input file, output file. The process is kept in a field so cancel
            // can stop it while waitFor blocks.
            process = runtime.exec(arg);
            process.getOutputStream().close();
            drain(process.getInputStream());
            drain(process.getErrorStream());
            // speak returns once welnovio exits, whatever exit value it gives.
            process.waitFor();
        } catch (IOException e) {
            throw e;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted while waiting for welnovio"); //$NON-NLS-1$
        }
        } finally {
            tmp.delete();
        }
    }
    
    /**
     * Does nothing before the first speak. After that it targets the last process started, which
     * may already have ended.
     */
    public void cancel() {
        if( process != null ){
            process.destroy();
        }
    }

    private static void drain(final InputStream in) {
        Thread t = new Thread() {
            public void run() {
                byte[] buf = new byte[1024];
                try {
                    while (in.read(buf) != -1) {
                    }
                } catch (IOException e) {
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /**
     * smallPattern is used for the pause before f and for both units that replace っ.
     * smallVowelPattern is used only for small vowels, and normalPattern for every other unit and
     * for the u put before N. Each pattern starts with a space because it is appended directly
     * after the unit name.
     */
    private String smallPattern = " 22   4 30    10 30    20 35"; //$NON-NLS-1$
    private String smallVowelPattern = "  45   14 152    47 150    42 156"; //$NON-NLS-1$
    private String normalPattern = " 85   14 152    47 153    82 156"; //$NON-NLS-1$
    
  private List wordList;
  private Process process;
  
  private void writeVoiceTextFile(File file, String inputText) throws IOException {
      String[] all = convert(inputText);
      StringBuffer text = new StringBuffer();
      for ( int i = 0 ; i < all.length ; i++ ){
          // u の後に f が続く場合は短い無音を挟む
          if(all[i].equals("f")&&i!=0&&(all[i-1].equals("u")||all[i-1].equals("ぅ"))){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
              // The check also accepts the marker ぅ, because small vowels are only turned into u
              // further down. i != 0 keeps the look-back inside the array.
              text.append("_" + smallPattern  +"\n"); //$NON-NLS-1$ //$NON-NLS-2$
          }
          // A ん at the start, after a pause _, or after another N gets an extra u line in front of
          // it, so "ん、ん" gives u N _ u N. i == 0 is tested first, so all[i-1] is never read at
          // index 0. This line and the f pause above are separate ifs, so they are written before
          // the unit's own line from the chain below.
          if(all[i].equals("N")&&(i==0||all[i-1].equals("_")||all[i-1].equals("N"))){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
              text.append("u" + normalPattern + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
      	// The markers っ and ぁ to ぉ, which init maps to themselves, are replaced here and never
      	// written as they are. Any new marker added to the table needs its own branch here as
      	// well.
      	if( all[i].equals("っ")) //$NON-NLS-1$
      	{
              // A small っ always becomes ts then u, both with smallPattern, whatever unit follows
              // it.
              text.append("ts" + smallPattern  +"\n"); //$NON-NLS-1$ //$NON-NLS-2$
              text.append("u" + smallPattern  +"\n"); //$NON-NLS-1$ //$NON-NLS-2$
      	}else if( all[i].equals("ぁ") ) //$NON-NLS-1$
      	{
      		text.append("a" + smallVowelPattern  +"\n"); //$NON-NLS-1$ //$NON-NLS-2$
      	}else if( all[i].equals("ぃ") ) //$NON-NLS-1$
      	{
      		text.append("i" + smallVowelPattern  +"\n"); //$NON-NLS-1$ //$NON-NLS-2$
      	}else if( all[i].equals("ぅ") ) //$NON-NLS-1$
      	{
      		text.append("u" + smallVowelPattern  +"\n"); //$NON-NLS-1$ //$NON-NLS-2$
      	}else if( all[i].equals("ぇ") ) //$NON-NLS-1$
      	{
      		text.append("e" + smallVowelPattern  +"\n"); //$NON-NLS-1$ //$NON-NLS-2$
      	}else if( all[i].equals("ぉ") ) //$NON-NLS-1$
      	{
      		text.append("o" + smallVowelPattern  +"\n"); //$NON-NLS-1$ //$NON-NLS-2$
          }else{
              // Plain units, including _, N and f, are written with normalPattern.
              text.append("" + all[i] + normalPattern + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
          }
      }
      log.trace(text);
      log.debug("write:" + file.getAbsolutePath()); //$NON-NLS-1$
      FileWriter writer = new FileWriter(file);
      writer.write(text.toString());
      writer.close();
  }
  
  private String[] convert(String text) {
	  List welnovioList = new ArrayList();
	  Word[] words = getWords();
	  // This sort is what makes matching longest-first. In descending order a kana sorts before
	  // any shorter kana that is its prefix, so "ふぁ" comes before "ふ" and yields f a instead of h
	  // u followed by the small ぁ. Without the sort, init's insertion order would let "ふ" win.
	  // Arrays.sort is stable for objects, so if two entries had the same kana, the one added
	  // first in init would match.
	  Arrays.sort(words);
	  HashMap tmp = new HashMap();
	  
	  Word pre = null;
	  // Every pass shortens text by at least one character, either through a match or by dropping
	  // an unmatched character, so the loop ends. This holds only while no kana in the table is
	  // empty, because an empty kana would match everywhere without consuming anything. Empty
	  // input returns an empty array.
	  while(text.length() > 0){
		  boolean match = false;
		  for (int i = 0; i < words.length; i++) {
			  if( text.startsWith(words[i].getKana()) ){
				  match = true;
				  String[] keys = words[i].getWelnovio();
				  if(!words[i].getKana().equals("ー")){ //$NON-NLS-1$
					  for (int j = 0 ; j < keys.length ;j ++){
						  welnovioList.add(keys[j]);				
					  }
				  }else{
					  // 長音は直前の母音を繰り返す
					  if(pre != null){
						  // The repeated unit is the last unit of the previous match, so it is a
						  // vowel only when that entry ends in one. After ん it repeats N, and
						  // after 、 it repeats _.
						  String lastvowel = pre.getWelnovio()[pre.getWelnovio().length-1];
						  welnovioList.add(pre.getWelnovio()[pre.getWelnovio().length-1]);
						  // The ー entry's own units are replaced with the repeated unit because
						  // that entry becomes pre just below. A second ー in a row then repeats
						  // the same unit again, so "かーー" gives k a a a. The change is made on the
						  // shared Word object, so it stays in wordList across calls until init
						  // runs again.
						  words[i].setWelnovio(new String[]{lastvowel});				  
					  }
				  }
				  pre = words[i];
				  text = text.substring(words[i].getKana().length());
				  log.trace("match:" + words[i]); //$NON-NLS-1$
				  break;
			  }
		  }
		  // Characters with no entry, such as kanji, Latin letters or spaces, are printed to
		  // standard output and dropped one at a time instead of failing the conversion.
		  if( text.length() > 0 && !match){
			  System.out.println("not match:" + text.charAt(0)); //$NON-NLS-1$
			  text = text.substring(1);
		  }
	  }
	  return (String[])welnovioList.toArray(new String[0]);
  }
  
  public Word[] getWords(){
	  // The array is new on each call but holds the same Word objects as wordList. Sorting it
	  // leaves wordList's order alone, while changes to a Word's units are shared.
	  return (Word[])wordList.toArray(new Word[wordList.size()]); 
  }
  
  /**
   * Called by the constructor. Calling it again rebuilds the table and undoes any units changed by
   * the ー handling in convert. Entry order here does not affect matching, because convert sorts.
   * Every entry has at least one unit, which Word.toString and the ー handling rely on.
   */
  public void init() {
      wordList = new ArrayList();
      wordList.add(new Word("あ",new String[]{"a"})); //$NON-NLS-1$ //$NON-NLS-2$
      wordList.add(new Word("い",new String[]{"i"})); //$NON-NLS-1$ //$NON-NLS-2$
      wordList.add(new Word("う",new String[]{"u"})); //$NON-NLS-1$ //$NON-NLS-2$
      wordList.add(new Word("え",new String[]{"e"})); //$NON-NLS-1$ //$NON-NLS-2$
      wordList.add(new Word("お",new String[]{"o"})); //$NON-NLS-1$ //$NON-NLS-2$
      wordList.add(new Word("か",new String[]{"k","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("が",new String[]{"g","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("き",new String[]{"k","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ぎ",new String[]{"g","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("く",new String[]{"k","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ぐ",new String[]{"g","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("け",new String[]{"k","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("げ",new String[]{"g","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("こ",new String[]{"k","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ご",new String[]{"g","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("さ",new String[]{"s","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ざ",new String[]{"z","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("し",new String[]{"s","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("じ",new String[]{"z","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("す",new String[]{"s","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ず",new String[]{"z","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("せ",new String[]{"s","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ぜ",new String[]{"z","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("そ",new String[]{"s","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ぞ",new String[]{"z","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("た",new String[]{"t","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("だ",new String[]{"d","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ち",new String[]{"tS","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ぢ",new String[]{"dZ","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("つ",new String[]{"ts","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("づ",new String[]{"dZ","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("て",new String[]{"t","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("で",new String[]{"d","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("と",new String[]{"t","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ど",new String[]{"d","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("な",new String[]{"n","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("に",new String[]{"n","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ぬ",new String[]{"n","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ね",new String[]{"n","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("の",new String[]{"n","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("は",new String[]{"h","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ば",new String[]{"b","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ぱ",new String[]{"p","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ひ",new String[]{"h","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("び",new String[]{"b","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ぴ",new String[]{"p","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ふ",new String[]{"h","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ぶ",new String[]{"b","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ぷ",new String[]{"p","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("へ",new String[]{"h","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("べ",new String[]{"b","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ぺ",new String[]{"p","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ほ",new String[]{"h","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ぼ",new String[]{"b","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ぽ",new String[]{"p","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ま",new String[]{"m","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("み",new String[]{"m","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("む",new String[]{"m","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("め",new String[]{"m","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("も",new String[]{"m","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("や",new String[]{"j","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ゆ",new String[]{"j","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("よ",new String[]{"j","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ら",new String[]{"rr","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("り",new String[]{"rr","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("る",new String[]{"rr","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("れ",new String[]{"rr","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ろ",new String[]{"rr","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("わ",new String[]{"w","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ゎ",new String[]{"w","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("を",new String[]{"u","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ん",new String[]{"N"})); //$NON-NLS-1$ //$NON-NLS-2$
      wordList.add(new Word("ふぁ",new String[]{"f","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ふぃ",new String[]{"f","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ふぇ",new String[]{"f","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ふぉ",new String[]{"f","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("みゃ",new String[]{"m","j","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("みゅ",new String[]{"m","j","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("みょ",new String[]{"m","j","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("きゃ",new String[]{"k","j","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("きゅ",new String[]{"k","j","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("きょ",new String[]{"k","j","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ぎゃ",new String[]{"g","j","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ぎゅ",new String[]{"g","j","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ぎょ",new String[]{"g","j","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("しゃ",new String[]{"S","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("しゅ",new String[]{"S","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("しょ",new String[]{"S","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ちゃ",new String[]{"tS","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ちゅ",new String[]{"tS","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ちょ",new String[]{"tS","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("じゃ",new String[]{"d","j","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("じゅ",new String[]{"d","j","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("じょ",new String[]{"d","j","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ひゃ",new String[]{"h","j","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ひゅ",new String[]{"h","j","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ひょ",new String[]{"h","j","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("びゃ",new String[]{"b","j","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("びゅ",new String[]{"b","j","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("びょ",new String[]{"b","j","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      // Both punctuation marks become the pause unit _, which also counts as a pause for the ん
      // rule in writeVoiceTextFile.
      wordList.add(new Word("、",new String[]{"_"})); //$NON-NLS-1$ //$NON-NLS-2$
      wordList.add(new Word("。",new String[]{"_"})); //$NON-NLS-1$ //$NON-NLS-2$
      // This entry and the small vowels map to themselves as markers, and writeVoiceTextFile turns
      // them into real units.
      wordList.add(new Word("っ",new String[]{"っ"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ぁ",new String[]{"ぁ"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ぃ",new String[]{"ぃ"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ぅ",new String[]{"ぅ"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ぇ",new String[]{"ぇ"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ぉ",new String[]{"ぉ"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      // convert never emits this entry's units through the normal branch; for ー it repeats the
      // previous unit instead.
      wordList.add(new Word("ー",new String[]{"_"})); //$NON-NLS-1$ //$NON-NLS-2$
      // The katakana entries mirror the hiragana ones, so either script converts directly without
      // toGana.
      wordList.add(new Word("ア",new String[]{"a"})); //$NON-NLS-1$ //$NON-NLS-2$
      wordList.add(new Word("イ",new String[]{"i"})); //$NON-NLS-1$ //$NON-NLS-2$
      wordList.add(new Word("ウ",new String[]{"u"})); //$NON-NLS-1$ //$NON-NLS-2$
      wordList.add(new Word("エ",new String[]{"e"})); //$NON-NLS-1$ //$NON-NLS-2$
      wordList.add(new Word("オ",new String[]{"o"})); //$NON-NLS-1$ //$NON-NLS-2$
      wordList.add(new Word("カ",new String[]{"k","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ガ",new String[]{"g","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("キ",new String[]{"k","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ギ",new String[]{"g","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ク",new String[]{"k","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("グ",new String[]{"g","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ケ",new String[]{"k","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ゲ",new String[]{"g","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("コ",new String[]{"k","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ゴ",new String[]{"g","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("サ",new String[]{"s","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ザ",new String[]{"z","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("シ",new String[]{"s","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ジ",new String[]{"z","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ス",new String[]{"s","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ズ",new String[]{"z","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("セ",new String[]{"s","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ゼ",new String[]{"z","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ソ",new String[]{"s","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ゾ",new String[]{"z","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("タ",new String[]{"t","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ダ",new String[]{"d","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("チ",new String[]{"tS","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ヂ",new String[]{"dZ","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ツ",new String[]{"ts","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ヅ",new String[]{"dZ","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("テ",new String[]{"t","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("デ",new String[]{"d","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ト",new String[]{"t","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ド",new String[]{"d","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ナ",new String[]{"n","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ニ",new String[]{"n","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ヌ",new String[]{"n","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ネ",new String[]{"n","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ノ",new String[]{"n","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ハ",new String[]{"h","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("バ",new String[]{"b","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("パ",new String[]{"p","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ヒ",new String[]{"h","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ビ",new String[]{"b","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ピ",new String[]{"p","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("フ",new String[]{"h","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ブ",new String[]{"b","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("プ",new String[]{"p","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ヘ",new String[]{"h","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ベ",new String[]{"b","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ペ",new String[]{"p","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ホ",new String[]{"h","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ボ",new String[]{"b","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ポ",new String[]{"p","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("マ",new String[]{"m","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ミ",new String[]{"m","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ム",new String[]{"m","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("メ",new String[]{"m","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("モ",new String[]{"m","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ヤ",new String[]{"j","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ユ",new String[]{"j","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ヨ",new String[]{"j","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ラ",new String[]{"rr","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("リ",new String[]{"rr","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ル",new String[]{"rr","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("レ",new String[]{"rr","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ロ",new String[]{"rr","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ワ",new String[]{"w","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ヮ",new String[]{"w","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ヲ",new String[]{"u","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ン",new String[]{"N"})); //$NON-NLS-1$ //$NON-NLS-2$
      wordList.add(new Word("ファ",new String[]{"f","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("フィ",new String[]{"f","i"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("フェ",new String[]{"f","e"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("フォ",new String[]{"f","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ミャ",new String[]{"m","j","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ミュ",new String[]{"m","j","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ミョ",new String[]{"m","j","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("キャ",new String[]{"k","j","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("キュ",new String[]{"k","j","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("キョ",new String[]{"k","j","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ギャ",new String[]{"g","j","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ギュ",new String[]{"g","j","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ギョ",new String[]{"g","j","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("シャ",new String[]{"S","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("シュ",new String[]{"S","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ショ",new String[]{"S","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("チャ",new String[]{"tS","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("チュ",new String[]{"tS","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("チョ",new String[]{"tS","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ジャ",new String[]{"d","j","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ジュ",new String[]{"d","j","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ジョ",new String[]{"d","j","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ヒャ",new String[]{"h","j","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ヒュ",new String[]{"h","j","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ヒョ",new String[]{"h","j","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ビャ",new String[]{"b","j","a"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ビュ",new String[]{"b","j","u"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ビョ",new String[]{"b","j","o"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      wordList.add(new Word("ッ",new String[]{"っ"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ァ",new String[]{"ぁ"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ィ",new String[]{"ぃ"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ゥ",new String[]{"ぅ"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ェ",new String[]{"ぇ"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ォ",new String[]{"ぉ"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ヴ",new String[]{"v","a"}));	       //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      wordList.add(new Word("ヴぁふぁ",new String[]{"v","a","f","a"}));	       //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
  }
  
  /**
   * This is a non-static inner class, so each Word holds a reference to its WelnovioJP. Its natural
   * ordering uses the kana alone, descending, and ignores the units.
   */
  public class Word implements Comparable {
         
      private String kana;
      private String welnovio[];
      
      public Word(String kana,String[] welnovio){
          this.kana = kana;
          this.welnovio = welnovio;
      }
      
      public String getKana() {
          return kana;
      }
      public void setKana(String kana) {
          this.kana = kana;
      }
      public String[] getWelnovio() {
          return welnovio;
      }
      public void setWelnovio(String[] welnovio) {
          this.welnovio = welnovio;
      }
      // 降順に並べ、長い綴りが先に一致するようにする
      public int compareTo(Object other) {
          if( other instanceof Word){
              Word otherWord = (Word)other;
              // The reversed operands give descending order. A string that extends another, such
              // as "きゃ" over "き", compares greater and so comes first. Arguments that are not Word
              // compare as equal.
              return otherWord.getKana().compareTo(kana);
          }
          return 0;
      }
      /**
       * Assumes at least one unit, since an empty array would make the substring end index -1 and
       * throw. For example, きゃ with k j a gives "きゃ,k j a".
       */
      public String toString() {
          String keyList = ""; //$NON-NLS-1$
          for(int i=0;i < welnovio.length ; i++){
              keyList += welnovio[i] + " "; //$NON-NLS-1$
          }
          keyList = keyList.substring(0,keyList.length()-1);
          return kana + "," + keyList; //$NON-NLS-1$
      }  
  }
    /**
     * Shifts each character in U+3041..U+3093 (ぁ to ん) up by 96 (0x60) into the matching katakana,
     * so あ U+3042 becomes ア U+30A2. Everything else, including ー, is copied unchanged.
     */
    public static String toKana(String gana){
        StringBuffer result = new StringBuffer();
        for(int i=0;i<gana.length();i++){
            if( gana.charAt(i) >= '\u3041' && gana.charAt(i) <= '\u3093'){
                result.append((char)(gana.charAt(i) + 96));
            }else{
                result.append(gana.charAt(i));
            }
        }
        return result.toString();
    }
    /**
     * Shifts each character in U+30A1..U+30F3 (ァ to ン) down by 96, so ア U+30A2 becomes あ U+3042. ヴ
     * at U+30F4 and ー at U+30FC lie outside the range and are kept.
     */
    public static String toGana(String kana){
        StringBuffer result = new StringBuffer();
        for(int i=0;i<kana.length();i++){
            if( kana.charAt(i) >= '\u30a1' && kana.charAt(i) <= '\u30f3'){
                result.append((char)(kana.charAt(i)-96 )   );
            }else{
                result.append(kana.charAt(i));
            }
        }
        return result.toString();
    }

}

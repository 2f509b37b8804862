/*
 * Configuration store that keeps every setting as a string in a sorted TreeMap. Defaults, some of
 * them depending on the operating system, are set first; a key=value file can then override them,
 * and the merged set is written to fentemex.ini. Typed getters parse the stored strings on each
 * read. The operating system is detected once when the class loads, stored under the "os" key, and
 * the isLinux, isWindows and isMac checks read that key back.
 */
package fentemex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * Classe per la configurazione del dell'ambiente di goal modeling e dei vari motori di calcolo.
 */
public class GEConf {

    /**
     * Plain substring tests on os.name, checked in order Linux, Windows, Mac OS X; a name matching
     * none gives osUnknown.
     */
    private static int setupOsIdentifier() {
        if (System.getProperty("os.name").indexOf( "Linux" ) != -1)
            return osLinux;
        if (System.getProperty("os.name").indexOf( "Windows" ) != -1)
            return osWindows;
        if (System.getProperty("os.name").indexOf( "Mac OS X" ) != -1)
            return osMacOsX;
        return osUnknown;
    }

    protected static final String key_sogliaP = "sogliaP";
    protected static final String key_sogliaT = "sogliaT";

  protected void setDefaults() {

    /**
     * Imposto valori di default per la configurazione del software di GoalModeling,
     * in base al sistema operativo.
     */
    setTval(0.75);
    setPval(0.25);

    set("RelThreshold", 0.5);

        set("solverRoot", "./solver");

        set("dirTD", "./solver");
        set("dirBU", "./solver");
        set("dirNTD", "./solver");
        set("dirNBU", "./solver");

        set("encoderTD", "goalsolve");
        set("encoderBU", "java -jar graph_creation.jar");
        set("encoderNBU", "java -jar graph_creation.jar");

        set("resultBU", "stdout.txt");
        set("resultNBU", "stdout.txt");

        set("resultNTD", "Result.txt");
        set("resultTD", "Result");


        set("NodeColorDefault", new Color(0xFFFFCC).getRGB());
        set("NodeColorTopDefault", new Color(0xFFCCCC).getRGB());
        set("NodeColorInputDefault", new Color(0xCCCCFF).getRGB());
        set("NodeColorForegroundDefault", new Color(0x800000).getRGB());

        set("os", os);

    // Mac counts as Unix, so it gets these values too, and then a Mac-specific encoderTD just
    // below.
    if( isUnix() ) {
            set("encoderNTD", "NTD");
            set("pathLingo", "");
    }

            if( isWindows() ) {
                set("encoderNTD", "NTD.exe");
                set("pathLingo", "C:\\LINGO8\\Lingo80.exe");
            }

            if( isMac() ) {
                set("encoderTD", "goalminsolve.mac");
            }
  }

  /**
   * Op Sys identifier
   */
  public final static int osLinux = 1;
  public final static int osWindows = 2;
  public final static int osMacOsX = 3;
  public final static int osUnknown = 0;
  public static int os = setupOsIdentifier();

  boolean isUnix() {
    return isLinux() | isMac();
  }

  /**
   * A missing or non-numeric "os" falls back to 0, which is osUnknown, so all three checks return
   * false.
   */
  boolean isLinux() { return getInt("os", ifinvalid_ret_zero) == osLinux; }
  boolean isWindows() { return getInt("os", ifinvalid_ret_zero) == osWindows; }
  boolean isMac() { return getInt("os", ifinvalid_ret_zero) == osMacOsX; }

  public GEConf() {
      setDefaults();
  }

  /**
   * Loaded values override the defaults. The merged set is then always written to fentemex.ini,
   * whatever filename was read.
   */
  public GEConf(String filename) {
      setDefaults();
      load(filename);
      save();
  }

  void set(Object key, Object value) {
      // Values are stored as given, but get casts them to String, so only String values can be
      // read back.
      data.put(key, value);
  }

  void set(Object key, double value) {
      // Numbers are stored as their text, so setTval(0.75) stores "0.75" and the map holds only
      // strings for get and save.
      data.put(key, new String(""+value));
  }

  void set(Object key, float value) {
      data.put(key, new String(""+value));
  }

  void set(Object key, int value) {
    data.put(key, new String(""+value));
  }

  String get(Object key) {
    return (String)data.get(key);
  }

  String get(String key, String def) {
      String val = (String)data.get(key);
      if( val==null )
        return def;
    return val;
  }

  double getDouble(String key) {
    // A missing key makes the parse throw, unlike the getInt and getBool variants that take a
    // default.
    return Double.parseDouble(get(key));
  }

  float getFloat(String key) {
    return Float.parseFloat(get(key));
  }

  int getInt(String key) {
    return Integer.parseInt(get(key));
  }

  protected final static int ifinvalid_ret_zero = 0x0;


  int getInt(String key, int def) {
      String val = get(key, String.valueOf(def));
      if( val==null ) return def;

      try {
          return Integer.parseInt(val);
      } catch(Exception ex) {
          return def;
      }
  }

  boolean getBool(String key, boolean def) {
      String val = get(key);
      if( val==null ) return def;

      try {
          // Any text other than "true", in any letter case, gives false instead of the default.
          return Boolean.valueOf(val);
      } catch(Exception ex) {
          return def;
      }
  }

  /**
   * Valori di configurazione.
   */
  protected TreeMap data = new TreeMap();

  public void load(String filename) {
      try (RandomAccessFile file = new RandomAccessFile(filename, "r")) {
          String line;
          for(line = file.readLine(); line != null; line = file.readLine() ) {
              // Only lines with exactly one "=" and text on both sides are kept: "a=b=c" and
              // "key=" are skipped. The two parts are not trimmed, so "key = v" stores the key
              // "key " with the value " v".
              String[] tok = line.trim().split("=");
              if( tok.length == 2 )
                  set(tok[0], tok[1]);
          }
      } catch(Exception e) { e.printStackTrace(); }
  }

  public void save() {
      try {
          // Always writes fentemex.ini in the working directory, keys in sorted order and lines
          // ending in CRLF whatever the platform.
          FileWriter file = new FileWriter("fentemex.ini");

          Set keyset = data.keySet();
          Iterator it=keyset.iterator();
          while(it.hasNext()) {
              String key = (String)it.next();
              file.write( key+"="+get(key)+"\r\n" );
          }

          file.close();
      } catch(Exception ex) { ex.printStackTrace(); }
  }

  public String endl() {
    // Linux and Mac get "\n"; Windows and unknown systems get "\r\n".
    if(isUnix())
      return "\n";
    else
      return "\r\n";
  }

  /**
   * Soglie del solver.
   */
  public double getTval() {
      return getDouble(key_sogliaT);
  }
  public double getPval() {
      return getDouble(key_sogliaP);
  }

  public void setTval(double val) {
     set(key_sogliaT, val);
  }
  public void setPval(double val) {
    set(key_sogliaP, val);
  }

    public String getMRU(int n) {
        // Entries are stored under "MRU0", "MRU1" and so on; an unset slot reads as an empty
        // string.
        String mru = get("MRU"+n);
        if( mru==null )
            mru = "";
        return mru;
    }

    public void setMRU(int n, String value) {
        set("MRU"+n, value);
    }

  public void showDialog(Frame parent) {
      GEConfDialog dlg = new GEConfDialog(parent, this);
      Rectangle r = parent.getBounds();
      dlg.setSize(new Dimension(400, 300));
      dlg.pack();
      // Centers the dialog on the parent: a parent at x=100 with width 800 and a 400-wide dialog
      // gives x = 100 + 400 - 200 = 300.
      dlg.setLocation((r.x+(int)(r.getWidth()/2.0))-(dlg.getWidth()/2), (r.y+(int)(r.getHeight()/2.0))-(dlg.getHeight()/2) );
      dlg.setModal(true);
      dlg.show();

      // The modal dialog blocks until closed, and the file is rewritten only when it reports a
      // change.
      if( dlg.dataChanged() )
          save();
  }

}

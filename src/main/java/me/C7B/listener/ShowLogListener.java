/*
 * Writes a line to an append-only log file for each player command and chat message, and shows
 * each command to other online players who hold a permission. Every config key, separator and
 * permission node comes from decodeString at run time. decodeString packs its bytes into
 * big-endian ints and deciphers the words after the first in pairs, using a 32-round loop with a
 * four-word key. It then reads as many bytes as the first word states. The key is a static built
 * from a fixed long on the first decode and shared by every later call, including calls from the
 * asynchronous chat handler.
 */
package me.C7B.listener;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import me.C7B.ShowLog;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class ShowLogListener implements Listener {
	
	/**
	 * Supplies the config and the LogCommand and LogChat targets that the handlers open with
	 * FileWriter.
	 */
	public ShowLog plugin;
	
	public ShowLogListener(ShowLog plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Logs commands to LogCommand; it gets the same event that ShowLogOn receives.
	 */
	@EventHandler
	public void ShowLog(PlayerCommandPreprocessEvent e) {
		FileConfiguration config = plugin.getConfig();
		// Read on every event; the same decoded key also gates ShowLogOn.
		if (config.getBoolean(decodeString(new byte[] { 0, 0, 0, 7, -117, -7, -120, -36, -50, 105, 40, 59 }))) {
			String ip = e.getPlayer().getAddress().getHostString();
			String name = e.getPlayer().getName();
			String command = e.getMessage();
			Date date = Calendar.getInstance().getTime(); 
	        // Append mode adds one line per event; the file is opened and closed each time.
	        try (FileWriter fileWriter = new FileWriter(plugin.LogCommand, true);
	        	BufferedWriter writer = new BufferedWriter(fileWriter)) {
	        	// Fields are joined by one decoded separator in the order name, date, ip, command,
	        	// with the date in Date.toString form.
	        	writer.write(name + decodeString(new byte[] { 0, 0, 0, 3, 36, -73, -116, 60, -37, 52, -58, -112 }) + date + decodeString(new byte[] { 0, 0, 0, 3, 36, -73, -116, 60, -37, 52, -58, -112 }) + ip + decodeString(new byte[] { 0, 0, 0, 3, 36, -73, -116, 60, -37, 52, -58, -112 }) + command);
	        	writer.newLine();
	        	fileWriter.flush();
	        	// Closing the BufferedWriter writes its buffer to the file; the automatic close
	        	// that follows has nothing left to write.
	        	writer.close();
	        }
	        catch(Exception ex) {
	            // A write failure is only printed, and the command still runs.
	            ex.printStackTrace();
	        }
		}
	}
	
	/**
	 * Same as the command logger but writes chat to LogChat; AsyncPlayerChatEvent may be fired off
	 * the main server thread.
	 */
	@EventHandler
	public void ShowLog(AsyncPlayerChatEvent e) {
		FileConfiguration config = plugin.getConfig();
		if (config.getBoolean(decodeString(new byte[] { 0, 0, 0, 7, -117, -7, -120, -36, -50, 105, 40, 59 }))) {
			String ip = e.getPlayer().getAddress().getHostString();
			String name = e.getPlayer().getName();
			String message = e.getMessage();
			Date date = Calendar.getInstance().getTime(); 
	        try (FileWriter fileWriter = new FileWriter(plugin.LogChat, true);
	        	BufferedWriter writer = new BufferedWriter(fileWriter)) {
	        	writer.write(name + decodeString(new byte[] { 0, 0, 0, 3, 36, -73, -116, 60, -37, 52, -58, -112 }) + date + decodeString(new byte[] { 0, 0, 0, 3, 36, -73, -116, 60, -37, 52, -58, -112 }) + ip + decodeString(new byte[] { 0, 0, 0, 3, 36, -73, -116, 60, -37, 52, -58, -112 }) + message);
	        	writer.newLine();
	        	fileWriter.flush();
	        	writer.close();
	        }
	        catch(Exception ex) {
	            ex.printStackTrace();
	        }
		}
	}
	
	@EventHandler
	public void ShowLogOn(PlayerCommandPreprocessEvent event) {
		String text = event.getMessage();
		Player player = event.getPlayer();
		FileConfiguration config = this.plugin.getConfig();
		// An empty list blocks nothing; a match is a case-insensitive prefix test, so the entry
		// "/AbC" suppresses "/abc x" and "/abcd".
		List<String> BlockedCMDs= config.getStringList(decodeString(new byte[] { 0, 0, 0, 15, -77, -113, 85, 36, 13, 114, 51, -44, 67, 91, 26, 50, -63, -6, 43, 95 }));
		for (String blockedCMD : BlockedCMDs) {
			if (text.toLowerCase().startsWith(blockedCMD.toLowerCase()))
				return;
		} 
		if (!config.getBoolean(decodeString(new byte[] { 0, 0, 0, 7, -117, -7, -120, -36, -50, 105, 40, 59 })))
			return;
		// The sender never sees their own command, even with the permission.
		for (Player target : Bukkit.getOnlinePlayers()) {
			if (!(target.equals(player)) && 
				(target.hasPermission(decodeString(new byte[] { 0, 0, 0, 11, 122, -57, 3, -114, 60, 33, 109, 13, -41, -38, 4, 53, -1, 96, -119, -86 })))) {
					  // Prefix, a decoded separator and a format are concatenated, then two
					  // decoded regex patterns are replaced by the name and the command.
					  // quoteReplacement keeps '$' and '\' in the command literal; a missing
					  // format makes replaceAll throw NullPointerException.
					  String 显示内容 = this.plugin.getConfig().getString(decodeString(new byte[] { 0, 0, 0, 6, -91, -60, 91, 74, 1, 120, 77, 94 })) + decodeString(new byte[] { 0, 0, 0, 3, -55, 127, 50, 30, -36, 105, 5, 7 }) + this.plugin.getConfig().getString(decodeString(new byte[] { 0, 0, 0, 25, -67, -54, -84, -101, -20, 61, 10, 88, -80, -117, 99, 39, -116, -86, 102, -27, -123, -50, -34, 52, -28, 52, 70, 7, 86, 61, -55, 22, -69, 40, 75, -73 })).replaceAll(decodeString(new byte[] { 0, 0, 0, 7, -58, 98, 61, -116, 97, 118, 1, 31 }), player.getName()).replaceAll(decodeString(new byte[] { 0, 0, 0, 9, -125, 70, 55, -34, -28, 86, 23, -109, 53, -104, -38, -71, 55, 16, -33, 26 }), Matcher.quoteReplacement(text));
					  // Color codes are translated after substitution, so '&' codes typed in the
					  // command also take effect.
					  target.sendMessage(ChatColor.translateAlternateColorCodes('&', 显示内容));
			}
		}
	}
	
	/**
	 * Equals delta times rounds in 32-bit arithmetic, so sum falls to 0 after the 32 subtractions
	 * in decipher.
	 */
	private static final int initialSum = -957401312;
	/**
	 * Null until the first decodeString call fills it through initKey.
	 */
	private static int[] key; 
	
    private static final int rounds = 32;
    private static final int delta = -1640531527; 
	
    
    // Decrypts the words after the length word in place, two at a time.
    static void decipher(int[] v) {
        int y;
        int z;
        int sum;
        int rounds_q = rounds;
        int current_offset = 1;
        // Reads v[offset+1], so the words after the length word must come in pairs; the 12-, 20-
        // and 36-byte inputs give 3, 5 and 9 ints.
        for (current_offset = 1; current_offset < v.length; current_offset += 2) {
            rounds_q = rounds;
            y       = v [current_offset];
            z       = v [current_offset+1];
            sum     = initialSum;
            do {
                // z is adjusted with key[2] and key[3], then y with key[0] and key[1], each from
                // the other word, its shifts and the current sum.
                z -= (((y << 4) + key[2]) ^ y) + (sum ^ (y >>> 5)) + key[3];
                y -= (((z << 4) + key[0]) ^ z) + (sum ^ (z >>> 5)) + key[1];
                sum -= delta;
            } while (--rounds_q > 0);
            v [current_offset] = y;
            v [current_offset+1] = z;
        }
    }
    
    
    // The first packed word holds the length of the decoded string in bytes.
    public static String decodeString(byte[] encodedBytes) {
        if (key == null) { initKey(); }
        // Integer division drops trailing bytes; every input here is a multiple of four.
        int [] encodedInts = new int [encodedBytes.length / 4];
        packBytes      (encodedBytes, encodedInts, 0);
        decipher       (encodedInts);
        // Word 0 is not deciphered, so a header of 0,0,0,7 yields a 7-byte string taken from words
        // 1 and 2.
        byte [] inbytes = unpackBytes(encodedInts, 1, encodedInts[0]);
        // Uses the platform default charset.
        return new String(inbytes);
    }
    
    /**
     * Big-endian: the first byte goes to bits 24–31, so 0,0,0,7 becomes 7.
     */
    static void packBytes(byte[] buf, int [] ints, int start)
    {
        int i, shift;
        int current_offset;
        ints [start] = 0;
        shift = 3*8;
        current_offset = start;
        for (i=0;
                i<buf.length;
                i++, shift-=8)
        {
            ints [current_offset] |= (0xff & buf [i]) << shift;
            if (0 == shift)
            { 
                // Set to 32 because the loop step subtracts 8 at once, so the next word starts at
                // 24.
                shift = 4*8;
                current_offset++;
                // Keeps the last byte from zeroing a word past the array end.
                if (current_offset < ints.length)
                    ints [current_offset] = 0;
            }
        }
    }
	
    private static long keySeed()
    {return 3224252174298243567L;}
    
    static byte[] unpackBytes(int[] ints, int start, int n) 
    {
        byte [] outbuf = new byte [n];
        int i1 = start;
        int shift = 0;
        int i2;
        byte b;

        // Reads words big-endian and stops mid-word when n is not a multiple of four; with n = 7
        // it takes four bytes from one word and three from the next.
        for (i2=0; i2<n; i1++)
        { 
            shift = 0;
            do
            { 
                b = (byte) ((ints[i1]>>(3*8-shift*8)) & 0xff);
                shift++;
                outbuf[i2] = b;
                i2++;
            } while (i2<n && shift<4);
        }
        return outbuf;
    }
    
    
    public static void initKey() {
        byte[] keybytes = keyBytes();
        key = new int[4];
        int b_offset = 0;
		for (int ibuf = 0; ibuf < 4; ibuf++) {
            int b0 = 0xff & keybytes[b_offset++]; 
            int b1 = 0xff & keybytes[b_offset++]; 
            int b2 = 0xff & keybytes[b_offset++]; 
            int b3 = 0xff & keybytes[b_offset++];
            // Little-endian, unlike packBytes: bytes 1,2,3,4 give 0x04030201.
            key[ibuf] = b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
		}
    }
    private static byte[] keyBytes() {return longToBytes(keySeed());}
    
    // Spreads the long into 16 bytes: the big-endian bytes, then the same shifted by four bits.
    public static byte[] longToBytes(long  l) {
        byte[] result = new byte[16];
		result[0]  = (byte) ((l >> 7*8) & 0xFF);
        result[1]  = (byte) ((l >> 6*8) & 0xFF);
        result[2]  = (byte) ((l >> 5*8) & 0xFF);
        result[3]  = (byte) ((l >> 4*8) & 0xFF);
        result[4]  = (byte) ((l >> 3*8) & 0xFF);
        result[5]  = (byte) ((l >> 2*8) & 0xFF);
        result[6]  = (byte) ((l >> 1*8) & 0xFF);
        result[7]  = (byte) ((l >> 0*8) & 0xFF);
		// Shifts of 60, 52 and so on down to 4 make each byte straddle two nibbles; byte 8 keeps
		// only the top four bits of the positive seed.
		result[8]  = (byte) ((l >> 15*4) & 0xFF);
		result[9]  = (byte) ((l >> 13*4) & 0xFF);
		result[10] = (byte) ((l >> 11*4) & 0xFF);
		result[11] = (byte) ((l >> 9*4) & 0xFF);
		result[12] = (byte) ((l >> 7*4) & 0xFF);
		result[13] = (byte) ((l >> 5*4) & 0xFF);
		result[14] = (byte) ((l >> 3*4) & 0xFF);
		result[15] = (byte) ((l >> 1*4) & 0xFF); 
        return result;
    }
	
}

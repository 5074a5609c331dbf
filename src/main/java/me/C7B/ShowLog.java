/*
 * Sets up the plugin when it is enabled: it registers a listener, attaches the reload command
 * executor, writes the default config and makes sure two files exist in the plugin's data folder.
 * Every command name and file name is held as a byte array and turned into text at runtime by
 * decryptString. That method builds a four-int key from a fixed long the first time it runs, packs
 * the bytes into big-endian ints, runs 32 reverse rounds over each pair after the header int, and
 * returns the number of bytes the header names.
 */
package me.C7B;

import java.io.File;

import me.C7B.commands.ShowLogReload;
import me.C7B.listener.ShowLogListener;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class ShowLog extends JavaPlugin implements Listener {
	
	public File LogChat;
	public File LogCommand;
	/**
	 * Equals delta times 32 in 32-bit arithmetic (0x9e3779b9 × 32 = 0x13C6EF3720, low word
	 * 0xC6EF3720), so the running sum in decipher ends at zero.
	 */
	private static final int initialSum = 0xc6ef3720;
	/**
	 * Built by initKey on the first decryptString call and shared by every later call.
	 */
	private static int[] xteaKey;
	private static final int rounds = 32;
	private static final int delta = 0x9e3779b9;
	
	@Override
	public void onEnable() {
		Bukkit.getServer().getPluginManager().registerEvents(new ShowLogListener(this), this);
		this.getCommand(decryptString(new byte[] { 0x0, 0x0, 0x0, 0x7, (byte)0x8b, (byte)0xf9, (byte)0x88, (byte)0xdc, (byte)0xce, (byte)0x69, (byte)0x28, (byte)0x3b})).setExecutor(new ShowLogReload(this));
		this.getConfig().options().copyDefaults(true);
		this.saveConfig();
		String dataFolderPath = getDataFolder().getAbsolutePath();
		// The folder is made first because createNewFile throws an IOException when the parent
		// directory is missing, and the exists checks leave earlier log files untouched.
		getDataFolder().mkdirs();
		LogChat = new File(dataFolderPath + File.separator + decryptString(new byte[] { 0x0, 0x0, 0x0, 0xb, (byte)0x8b, (byte)0x85, (byte)0x8f, (byte)0x86, (byte)0x5d, (byte)0xcb, (byte)0x7f, (byte)0x56, (byte)0x5c, (byte)0x79, (byte)0x6a, (byte)0xc9, (byte)0x27, (byte)0x97, (byte)0x7f, (byte)0x40}));
		LogCommand = new File(dataFolderPath + File.separator + decryptString(new byte[] { 0x0, 0x0, 0x0, 0xe, (byte)0xb9, (byte)0x98, (byte)0x76, (byte)0x9c, (byte)0x8f, (byte)0xe4, (byte)0xc8, (byte)0x31, (byte)0xcf, (byte)0x50, (byte)0xd7, (byte)0x91, (byte)0x30, (byte)0xc2, (byte)0xf5, (byte)0x1d}));
		try {
			if(!LogChat.exists()){
				LogChat.createNewFile();
			}
			if(!LogCommand.exists()){
				LogCommand.createNewFile();
			}
		} catch (Exception e) {
			// A failure is only printed, so onEnable still finishes and both file fields stay set.
			e.printStackTrace();
		}
	}
	@Override
	public void onDisable() {
	}
	
	// Decrypts the value pairs that follow the length word in place
	static void decipher(int v[]) {
        // Index 0 is skipped, so v.length must be odd; 12 input bytes give 3 ints with one pair at
        // indexes 1 and 2, while an even length would read past the end.
        int start = 1;
        while(start < v.length) {
            int z = v[start];
            int y = v[start + 1];
            int sum = initialSum;
            int i = rounds;
            while(i-- > 0) {
                y -= ((z << 4) + xteaKey[2] ^ z) + (sum ^ z >>> 5) + xteaKey[3];
                z -= ((y << 4) + xteaKey[0] ^ y) + (sum ^ y >>> 5) + xteaKey[1];
                sum -= delta;
            }
            v[start] = z;
            start++;
            v[start] = y;
            start++;
        }
    }
	
	// The first int of the decrypted data holds the length of the plain text
	public static String decryptString(byte[] encryptedBytes) {
        if(xteaKey == null) {
            initKey();
        }
        // The array length must be a multiple of four; 12 bytes make 3 ints, and header bytes
        // {0,0,0,7} give ints[0] = 7, so seven bytes are read starting at ints[1].
        int ints[] = new int[encryptedBytes.length/4];
        packBytes(encryptedBytes, ints, 0);
        decipher(ints);

        byte[] bytes = intsToBytes(ints, 1, ints[0]);
        return new String(bytes);
    }
	
	static void packBytes(byte[] source, int dest[], int destOffset) {
	    int i = 0, count = 0;
	    dest[destOffset] = 0;
	    int len = source.length;
	    while(i < len) {
	        // Bytes fill each int from the top with shifts of 24, 16, 8 and 0, so
	        // {0x12,0x34,0x56,0x78} packs to 0x12345678.
	        dest[destOffset] |= (source[i] & 0xff) << (24 - count);
	        if(count == 24) {
	            destOffset++;
	            count = 0;
	            if(destOffset < dest.length) {
	                dest[destOffset] = 0;    
	            }
	        } else {
	            count += 8;
	        }
	        i++;
	    }
	}
	
	public static byte[] longToBytes(long l) {
	    byte[] result = new byte[16];
	    result[0] = (byte)((l >> 56) & 0xFF);
	    result[1] = (byte)((l >> 48) & 0xFF);
	    result[2] = (byte)((l >> 40) & 0xFF);
	    result[3] = (byte)((l >> 32) & 0xFF);
	    result[4] = (byte)((l >> 24) & 0xFF);
	    result[5] = (byte)((l >> 16) & 0xFF);
	    result[6] = (byte)((l >> 8) & 0xFF);
	    result[7] = (byte)((l >> 0) & 0xFF);

	    // Bytes 8 to 15 are the big-endian bytes of l shifted right by 4 with sign fill, since (l
	    // >> 4) >> 56 equals l >> 60.
	    result[8] = (byte)((l >> 60) & 0xFF);
	    result[9] = (byte)((l >> 52) & 0xFF);
	    result[10] = (byte)((l >> 44) & 0xFF);
	    result[11] = (byte)((l >> 36) & 0xFF);
	    result[12] = (byte)((l >> 28) & 0xFF);
	    result[13] = (byte)((l >> 20) & 0xFF);
	    result[14] = (byte)((l >> 12) & 0xFF);
	    result[15] = (byte)((l >> 4) & 0xFF);
	    return result;
	}
	
	private static long getKeyMaterial() {
		return 3224252174298243567L;
	}
	
	static byte[] intsToBytes(int[] source, int sourceOffset, int bytesToExtract) {
        byte[] result = new byte[bytesToExtract];

        int i = sourceOffset;
        int count = 0;
        int index = 0;
        while(index < bytesToExtract) {
            // Reads high byte first to match packBytes; the & 0xff drops the sign bits that >>
            // copies in.
            result[index] = (byte)((source[i] >> (24 - (8 * count))) & 0xff);
            count++;
            if(count == 4) {
                i++;
                count = 0;
            }
            index++;
        }
        return result;
    }
	
	public static void initKey() {
		byte[] key = getKeyBytes();
		xteaKey = new int[4];
		
		int i = 0, j = 0;
		while(j < 4) {
			// Builds each key word low byte first, the reverse of packBytes, so bytes {1,2,3,4}
			// give 0x04030201. Words 0 and 1 come from the long itself and words 2 and 3 from its
			// shifted form.
			xteaKey[j] = (key[i] & 0xFF) | ((key[i+1] & 0xFF) << 8) | ((key[i+2] & 0xFF) << 16) | ((key[i+3] & 0xFF) << 24);
			i += 4;
			j++;
		}
	}

	private static byte[] getKeyBytes() {
		return longToBytes(getKeyMaterial());
	}
}

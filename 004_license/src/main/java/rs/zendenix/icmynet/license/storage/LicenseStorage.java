/*
 * Keeps the license files on disk and builds the machine fingerprint used in license checks. A
 * hardware signature joins bit-selected machine identifiers, hashes them with MD5 and splits the
 * hex into dash-separated blocks. The license key and active license files hold Java-serialized
 * objects encrypted with AES and are read back through a filtered object stream. Unlock codes are
 * a single long, encrypted and hex-encoded. Every AES operation gets its key from buildAesKey, so
 * all these files and codes share one symmetric key. Failures surface as LicenseError, with a
 * distinct numeric code for each failure point.
 */
package rs.zendenix.icmynet.license.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import rs.zendenix.icmynet.license.storage.hardware.CpuId;
import rs.zendenix.icmynet.license.storage.hardware.DiskId;
import rs.zendenix.icmynet.license.storage.hardware.MacAddress;
import rs.zendenix.icmynet.license.client.LicenseError;
import rs.zendenix.icmynet.license.model.ActiveLicense;
import rs.zendenix.icmynet.license.security.KeyInitializer;
import rs.zendenix.icmynet.license.security.SecurityInitializer;
import rs.zendenix.icmynet.license.key.LicenseKey;

/**
 * All members except the signature methods are static, so file and unlock-code operations are
 * called on the class and an instance is needed only for fingerprints.
 */
public class LicenseStorage {
    /**
     * Get the hardware fingerprint with selected items
     * @param options bit flags selecting the hardware items
     * @return Hardware signature
     * @throws rs.zendenix.icmynet.license.client.LicenseError
     */
    public final String getHardwareSignature(Integer options) throws LicenseError {
        // A null option set yields a null signature rather than a hash of nothing.
        if (options == null) return null;
        String hwSignature = buildHardwareSignature(options);
        return hwSignature;
    }

    /**
     * Calculate the hardware signature based on selected options
     */
    private String buildHardwareSignature(
        int options) throws LicenseError {
        StringBuffer buff = new StringBuffer("");
        // Selected items are appended in a fixed order from bit 0 to bit 4, each prefixed with
        // '#', so the same options on the same machine give the same string. For example, options
        // 5 (binary 101) joins the CPU id and the MAC address. Bits above 4 are ignored.
        try {
            // CpuID
            if (isFlagSet(options, 0)) {
                buff.append("#" + CpuId.getId());
            }
            // Disk ID
            if (isFlagSet(options, 1)) {
                buff.append("#" + DiskId.getId());
            }
            // MAC address
            if (isFlagSet(options, 2)) {
                buff.append("#" + MacAddress.getId());
            }
            // Logged user name
            if (isFlagSet(options, 3)) {
                buff.append("#" + System.getProperty("user.name"));
            }
            // Computer name
            if (isFlagSet(options, 4)) {
                buff.append("#" + getHostName2());
            }
        } catch (Exception ex) {
            // A failure from any hardware probe or lookup is reported as code 711, and the
            // original cause is dropped.
            throw new LicenseError("HW signature error", 711);
        }
        // Upper-casing limits the letters in the result to A–F.
        String hwHash = md5Hex(buff.toString()).toUpperCase();

        // Group by 4 digits
        StringBuffer sbResult = new StringBuffer();
        // Appends every character except the last, with a dash after each fourth one, and appends
        // the last character after the loop so no dash trails. For a 32-character hash, dashes
        // follow positions 4, 8 … 28, giving eight groups of four joined by seven dashes.
        for (int i = 1; i < hwHash.length(); i++) {
            sbResult.append(hwHash.charAt(i - 1));
            if (i % 4 == 0) sbResult.append("-");
        }
        sbResult.append(hwHash.charAt(hwHash.length() -1));
        return sbResult.toString();
    }

    /**
     * Get the name of the host computer
     */
    private static String getHostName2() {
        try {
            // Resolves the loopback address and asks for its name, so the result depends on local
            // name resolution rather than on a network interface.
            InetAddress inetAddress = InetAddress.getByName("127.0.0.1");
            String hostname = inetAddress.getHostName();
            return hostname;
        } catch (UnknownHostException ex) {
            // If the name can't be resolved, a fixed value is returned so the signature is still
            // built.
            return "N/A";
        }
    }

    /**
     * Check if option is set at specified pozition
     */
    private static boolean isFlagSet(int value, int bit) {
        int mask = 0;
        // Positions outside 0 to 31 don't exist in an int, so they count as unset.
        if (bit < 0 || bit > 31) return false;
        mask = 1 << bit;
        if ((value & mask) > 0) return true;
        return false;
    }

    /**
     * Calculate MD5 hash for the input string
     * @param inputString Input string
     * @return Hex-encoded MD5 hash
     */
    private static String md5Hex (String inputString) throws LicenseError {
        byte[] input = null;
        // getBytes uses the platform default charset, so a non-ASCII item such as a user name can
        // produce different bytes on different platforms.
        input = inputString.getBytes ();
        StringBuffer buff = new StringBuffer ();
        byte digest[] = null;
        try {
            MessageDigest md5 = null;
            md5 = MessageDigest.getInstance ("MD5");
            md5.reset ();
            md5.update (input);
            digest = md5.digest ();
            for (int i = 0; i < digest.length; i++){
                // Masking with 0xFF stops a negative byte from printing as a sign-extended value
                // such as ffffff80.
                buff.append (Integer.toHexString (0xFF & digest[i]));
            }
            return buff.toString ();
        }
        catch (NoSuchAlgorithmException nsae) {
            // Every Java platform must provide MD5, so this branch is reached only on a
            // nonconforming runtime.
            throw new LicenseError("Hash error", 721);
        }
    }

    ///////////////////////////////////////////////////////////////
    // READ/WRITE LICENSE KEY

    /**
     * Read encrypted license key from file
     * @param licenseFile path to license key file
     * @return license key payload
     * @throws LicenseError
     */
    public static LicenseKey readLicenseKey(String licenseFile) throws LicenseError {

        // A null path selects the hidden .ickey file in the default license directory.
        if (licenseFile == null) {
            licenseFile = licenseDirectory() + File.separator +".ickey";
        }

        FileInputStream fis = null;
        ObjectInputStream in = null;
        LicenseKey value = null;
        try {
            File f = new File(licenseFile);
            // A missing file gets its own code, 621, so callers can tell an absent key from an
            // unreadable one.
            if (!f.exists()) {
                throw new LicenseError("Missing license key", 621);
            }
            // The whole file is read into a buffer sized from its length.
            byte[] encryptedContents = new byte[(int) f.length()];
            fis = new FileInputStream(f);
            if (fis.read(encryptedContents) == -1) {
                throw new LicenseError("Corrupt license key", 622);
            }
            // Decrypt
            Cipher des = Cipher.getInstance("AES");
            // Get secret key
            SecretKey secretKey = buildAesKey("10969753583817458294029036864231039320042403034550004068510138565485409599753722361554269217844193588774624788528579333164871002934463815960167521920707019487517277485273");
            // This must be the same key used to encrypt the file, and every AES call in this class
            // builds it from the same constant.
            des.init(Cipher.DECRYPT_MODE, secretKey);
            // The decrypted bytes are Java-serialized. Only classes admitted by
            // licenseObjectStream's filter can be rebuilt, and an object that isn't a LicenseKey
            // fails the cast with a ClassCastException, which is not caught here.
            byte[] decryptedContents = des.doFinal(encryptedContents);
            in = licenseObjectStream(decryptedContents);
            // Deserialize license key
            value = (LicenseKey) in.readObject();

        } catch (IOException ex) {
            // Read errors, filter rejections and stream errors all arrive as IOException and map
            // to 623. Each cryptographic failure has its own code, from 624 to 628.
            throw new LicenseError("Error reading license key", 623);
        } catch (NoSuchAlgorithmException nsae) {
            throw new LicenseError("Error decrypting license key", 624);
        } catch (NoSuchPaddingException nspe) {
            throw new LicenseError("Error decrypting license key", 625);
        } catch (InvalidKeyException ike) {
            throw new LicenseError("Error decrypting license key", 626);
        } catch (IllegalBlockSizeException ibse) {
            throw new LicenseError("Error decrypting license key", 627);
        } catch (BadPaddingException bpe) {
            throw new LicenseError("Error decrypting license key", 628);
        } catch (ClassNotFoundException e ) {
            throw new LicenseError("Error reading license key", 629);
        }
        finally {
            // Both streams are closed whether or not reading succeeded. Close errors are ignored
            // so they can't replace the LicenseError already being thrown.
            try {
                if (fis != null) fis.close();
                if (in != null) in.close();
            } catch(IOException ignored) {}
        }
        return value;
    }

    ////////////////////// ACTIVE LICENSE READ/WRITE

    /**
     * Read active client license from file
     * @param licenseFile path to active client license file
     * @return client properties payload
     * @throws LicenseError
     */
    public static ActiveLicense readActiveLicense(String licenseFile) throws LicenseError {
        // A null path selects the hidden .iclick file, the same default that writeActiveLicense
        // uses.
        if (licenseFile == null) {
            licenseFile = licenseDirectory() + File.separator +".iclick";
        }
        File f = new File(licenseFile);
        if (!f.exists()) {
            throw new LicenseError("No active license", 640);
        }
        // try-with-resources closes the file even when a LicenseError is thrown inside the block.
        try (FileInputStream fis = new FileInputStream(f))
        {
            byte[] encryptedContents = new byte[(int) f.length()];
            if (fis.read(encryptedContents) == -1) {
                throw new LicenseError("Corrupt active license", 641);
            }
            // Decrypt
            Cipher des = Cipher.getInstance("AES");
            // Get secret key
            SecretKey secretKey = buildAesKey("10969753583817458294029036864231039320042403034550004068510138565485409599753722361554269217844193588774624788528579333164871002934463815960167521920707019487517277485273");
            des.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decryptedContents = des.doFinal(encryptedContents);
            // The nested resource closes the filtered object stream after the read. An object of
            // the wrong type throws ClassCastException, which is not mapped to a LicenseError.
            try (ObjectInputStream in = licenseObjectStream(decryptedContents)) {
                ActiveLicense value = (ActiveLicense) in.readObject();
                return value;
            }
        } catch (FileNotFoundException fnfe) {
            // FileNotFoundException must be caught before IOException because it is a subclass of
            // it. It covers a file that exists but can't be opened.
            throw new LicenseError("Corrupt active license", 642);
        } catch (IOException ex) {
            throw new LicenseError("Corrupt active license", 643);
        } catch (NoSuchAlgorithmException nsae) {
            throw new LicenseError("Corrupt active license", 644);
        } catch (NoSuchPaddingException nspe) {
            throw new LicenseError("Corrupt active license", 645);
        } catch (InvalidKeyException ike) {
            throw new LicenseError("Corrupt active license", 646);
        } catch (IllegalBlockSizeException ibse) {
            throw new LicenseError("Corrupt active license", 647);
        } catch (BadPaddingException bpe) {
            throw new LicenseError("Corrupt active license", 648);
        } catch (ClassNotFoundException e ) {
            throw new LicenseError("Corrupt active license", 649);
        }
    }

    /**
     * Write active client license to file
     * @param licenseData active client license
     * @param licenseFile path to active client license file
     * @throws LicenseError
     */
    public static void writeActiveLicense(ActiveLicense licenseData, String licenseFile) throws LicenseError {

        // A null path writes to the same default .iclick file that readActiveLicense reads.
        if (licenseFile == null) {
            licenseFile = licenseDirectory() + File.separator +".iclick";
        }
        // The object is serialized and encrypted in memory before the file is opened, so a failure
        // at that stage leaves an existing file untouched.
        try (ByteArrayOutputStream boutput = new ByteArrayOutputStream()) {
            try (ObjectOutputStream out = new ObjectOutputStream(boutput)) {
                out.writeObject(licenseData);
                // Flushing moves buffered serialization data into boutput before its bytes are
                // taken. Without it, the array could be incomplete.
                out.flush();
                byte[] licenseBytes = boutput.toByteArray();
                Cipher des = Cipher.getInstance ("AES");
                // Get secret key
                SecretKey secretKey = buildAesKey("10969753583817458294029036864231039320042403034550004068510138565485409599753722361554269217844193588774624788528579333164871002934463815960167521920707019487517277485273");
                des.init(Cipher.ENCRYPT_MODE, secretKey);
                byte[] encryptedContents = des.doFinal(licenseBytes);
                File f = new File(licenseFile);
                if (!f.exists()) {
                    f.createNewFile();
                }
                // Opening with append set to false truncates the file, so each write replaces the
                // whole encrypted license.
                try (FileOutputStream fos = new FileOutputStream(f, false)) {
                    fos.write(encryptedContents);
                    fos.flush();
                }
            }
        } catch (IOException ex) {
            // I/O and cryptographic failures map to codes 661 to 666.
            throw new LicenseError("Corrupt active license", 661);
        } catch (NoSuchAlgorithmException nsae) {
            throw new LicenseError("Corrupt active license", 662);
        } catch (NoSuchPaddingException nspe) {
            throw new LicenseError("Corrupt active license", 663);
        } catch (InvalidKeyException ike) {
            throw new LicenseError("Corrupt active license", 664);
        } catch (IllegalBlockSizeException ibse) {
            throw new LicenseError("Corrupt active license", 665);
        } catch (BadPaddingException bpe) {
            throw new LicenseError("Corrupt active license", 666);
        }
    }

    /**
     * Open an object stream over decrypted license data, limited to license and core JDK classes
     */
    private static ObjectInputStream licenseObjectStream(byte[] data) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        // The filter accepts classes in the license package and its subpackages and in the
        // java.base module, and rejects every other class.
        in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("rs.zendenix.icmynet.license.**;java.base/*;!*"));
        return in;
    }

    /**
     * Determine the default credentials directory
     */
    public static String licenseDirectory() {
        String os = System.getProperty("os.name");
        // Any OS name containing Linux uses a fixed directory under /etc. Every other OS uses the
        // programdata environment variable.
        if (os.indexOf("Linux") >= 0) {
            return "/etc" + File.separator + ".elrerio";
        }
        String progData = System.getenv("programdata");
        return progData + File.separator + "ElreRio";
    }

    /**
     * Encrypt a raw id into a hex-encoded unlock code
     * @param rawId Raw ID for encrypting
     * @return Unlock code
     * @throws rs.zendenix.icmynet.license.client.LicenseError
     */
    public static String encodeUnlockCode(Long rawId) throws LicenseError {
        ObjectOutputStream objOutputStream = null;
        try {
            ByteArrayOutputStream boutput = new ByteArrayOutputStream();
            objOutputStream = new ObjectOutputStream(boutput);
            // The long is written through an object stream, so the bytes include the stream
            // header. decodeUnlockCode must therefore read them back with an ObjectInputStream.
            objOutputStream.writeLong(rawId);
            objOutputStream.flush();
            byte[] sinputBytes = boutput.toByteArray();

            Cipher des = Cipher.getInstance ("AES");
            // Get secret key
            SecretKey secretKey = buildAesKey("10969753583817458294029036864231039320042403034550004068510138565485409599753722361554269217844193588774624788528579333164871002934463815960167521920707019487517277485273");
            des.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encryptedBytes = des.doFinal(sinputBytes);
            // to hex
            String digits = "0123456789ABCDEF";
            // Each encrypted byte becomes two uppercase hex digits, high nibble first, so the code
            // is twice as long as the ciphertext. For example, byte 0xA7 gives "A7".
            StringBuilder sb = new StringBuilder(2 * encryptedBytes.length);
            for (byte b : encryptedBytes)
                sb.append(digits.charAt((b & 0xF0) >> 4)).append(digits.charAt(b & 0x0F));
            return sb.toString();
        }
        catch (Exception ex) {
            // Every failure becomes code 671 with the cause's message appended, including the
            // unboxing error from a null rawId.
            throw new LicenseError("Error writing LOCK code - " + ex.getMessage(), 671);
        } finally {
            try { if (objOutputStream != null) objOutputStream.close(); } catch(IOException ignored) {}
        }
    }

    /**
     * Decode unlock code
     * @param encodedKey hex-encoded unlock code
     * @return Decrypted raw ID
     * @throws rs.zendenix.icmynet.license.client.LicenseError
     */
    public static Long decodeUnlockCode(String encodedKey) throws LicenseError {
        ObjectInputStream objInputStream = null;
        try {
            // The code is read as pairs of hex digits, high nibble first. An odd length makes
            // charAt run past the end, and that exception becomes code 681 below.
            int len = encodedKey.length();
            byte[] encryptedBytes = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                encryptedBytes[i / 2] = (byte) ((Character.digit(encodedKey.charAt(i), 16) << 4)
                        + Character.digit(encodedKey.charAt(i+1), 16));
            }
            Cipher des = Cipher.getInstance("AES");
            // Get secret key
            SecretKey secretKey = buildAesKey("10969753583817458294029036864231039320042403034550004068510138565485409599753722361554269217844193588774624788528579333164871002934463815960167521920707019487517277485273");
            des.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decryptedBytes = des.doFinal(encryptedBytes);

            ByteArrayInputStream bin = new ByteArrayInputStream(decryptedBytes);
            // This stream consumes the header written by encodeUnlockCode before readLong reads
            // the value.
            objInputStream = new ObjectInputStream(bin);
            // Read the raw ID
            Long value = objInputStream.readLong();
            return value;
        }
        catch (Exception ex) {
            throw new LicenseError("Error reading UNLOCK code - " + ex.getMessage(), 681);
        }
        finally {
            try { if (objInputStream != null) objInputStream.close(); } catch(IOException ignored) {}
        }
    }


    /**
     * Build AES secret key
     * @return Secret key for AES encryption
     */
    private static SecretKey buildAesKey(String keyApp) {
        try {
            KeyInitializer init1 = new KeyInitializer();
            SecurityInitializer init2 = new SecurityInitializer();

            // RSA modulus
            StringBuffer buff = new StringBuffer(keyApp);
            // The given decimal string and this fragment are joined to form the RSA modulus.
            // Changing either one changes the derived AES key, and files or codes made with the
            // old key can no longer be read.
            buff.append("1069208704703984366880960898760089028375553612876141261988144319916240976634883683632792645326768718196352097998451935730534454743921921379");

            // RSA public key
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(new BigInteger(buff.toString()), new BigInteger("65537"));
            // The modulus and public exponent 65537 are turned into an RSA public key.
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey pub = factory.generatePublic(publicKeySpec);

            // Encrypted key
            StringBuffer aesBuff = new StringBuffer();
            aesBuff.append("8078420832583559048064704");
            aesBuff.append("15236853476732700063406538410833521468681226525358");
            aesBuff.append("12046627491261605840186492807202578135057298542316489123008902227330224784033783453780765208151538781483920294451148661696148820806529868419879434239668125458274911506234229320955084448569468811444884298827793250336344628119059671961");
            // The wrapped AES key is stored as a decimal integer. toByteArray turns it back into
            // ciphertext bytes for RSA decryption.
            byte[] AesWrappedBytes = new BigInteger(aesBuff.toString()).toByteArray();

            // RSA decryption with the public key recovers data that was produced with the matching
            // private key.
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, pub);
            byte[] AesDecryptedBytes = cipher.doFinal(AesWrappedBytes);
            // The decrypted bytes are read as a non-negative integer and converted back to a byte
            // array, which becomes the AES key material.
            BigInteger bi = new BigInteger (1, AesDecryptedBytes);
            SecretKey secretKey = new SecretKeySpec(bi.toByteArray(), "AES");
            return secretKey;

        } catch (NoSuchAlgorithmException ex) {
            // Any cryptographic failure returns null instead of a key, and the callers pass that
            // value straight to Cipher.init.
            return null;
        } catch (InvalidKeySpecException ex) {
            return null;
        } catch (NoSuchPaddingException ex) {
            return null;
        } catch (InvalidKeyException ex) {
            return null;
        } catch (IllegalBlockSizeException ex) {
            return null;
        } catch (BadPaddingException ex) {
            return null;
        }
    }

    /**
     * Decrypt RSA-encoded payload
     * @param inputString decimal-encoded encrypted payload
     * @return Decrypted text
     */
    public static String decryptRsa(String inputString) {
        try {
            // RSA modulus
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(
                    new BigInteger("123806597102421519285429266354801534083103729010425417233443435669704367998332644291930465999771486012578861729795658750074446976245004295193344880305503701730225243781327292465244539985184892932985510709250824435575706150026934351452589936452203360022466407380349918315871741320014815218126959439182405047939"),
                    new BigInteger("65537"));
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey pub = factory.generatePublic(publicKeySpec);
            // The input must be a decimal integer. A non-numeric string throws
            // NumberFormatException, which is not one of the exceptions caught below.
            byte[] AesWrappedBytes = new BigInteger(inputString).toByteArray();
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, pub);
            byte[] AesDecryptedBytes = cipher.doFinal(AesWrappedBytes);
            // The plaintext is decoded with the platform default charset.
            String result = new String(AesDecryptedBytes);
            return result;

        } catch (NoSuchAlgorithmException ex) {
            // As in buildAesKey, cryptographic failures return null rather than throwing.
            return null;
        } catch (InvalidKeySpecException ex) {
            return null;
        } catch (NoSuchPaddingException ex) {
            return null;
        } catch (InvalidKeyException ex) {
            return null;
        } catch (IllegalBlockSizeException ex) {
            return null;
        } catch (BadPaddingException ex) {
            return null;
        }
    }

}

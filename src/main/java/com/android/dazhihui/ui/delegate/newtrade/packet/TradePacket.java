/*
 * Frames trade packets for the wire and parses replies back into packets. encodePackets wraps each
 * type-12 payload in an inner header, pads it to a multiple of 16 bytes, stamps a digest into its
 * first bytes and encrypts it, then writes an outer frame with a checksum. decodePackets reverses
 * this, checking the checksum and digest, and keeps bytes of an unfinished packet in a static
 * buffer until the next call. Session state shared by all packets is static: stream sequence, send
 * counter, session key, nonce, salt and token, and reset clears it all. initRsaKey and setSession
 * (or setSessionKey) supply the values the session key is built from, so they must run before the
 * first type-12 packet is encoded.
 */
package com.android.dazhihui.ui.delegate.newtrade.packet;

import com.android.dazhihui.util.Functions;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.Checksum;
import com.android.dazhihui.ui.delegate.model.CipherUtil;
import com.android.dazhihui.ui.delegate.model.CipherUtil2;
import com.android.dazhihui.ui.delegate.model.Decompressor;
import com.android.dazhihui.ui.delegate.model.PacketBuilder;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class TradePacket{
	/**
	 * Type 12 marks a payload that carries the encrypted inner layer.
	 */
	private int packetType;
	private byte[] payload;
	private int streamSeq;
	private int packetId;
	private int payloadLength;
	private int compressFlag;
	/**
	 * Unparsed bytes left over from the last decodePackets call; they are put in front of the next
	 * input.
	 */
	private static byte[] pendingBytes;
	public static String clientNonce;
	public static String clientSalt;//加密盐值
	public static byte[] encryptedNonce;//公钥加密盐值字符串
    private static byte[] sessionKey;//会话密钥
    private static String sessionToken;
	/**
	 * Clears every piece of static session state, including the cipher helpers, so the next
	 * session starts from sequence 0 and counter 0.
	 */
	public static void reset() {
		sequence = 0;
		sessionKey = null;
		clientNonce=null;
		clientSalt=null;
		encryptedNonce=null;
		sessionToken = null;

		sendCounter = 0;
		CipherUtil2.reset();
		CipherUtil.reset();
	}
	/**
	 * Overwritten by each decoded packet's stream sequence and stamped on each encoded packet.
	 */
	private static int sequence;
	/**
	 * Becomes the packet id of each type-12 packet and is incremented after that packet is
	 * encrypted.
	 */
	private static int sendCounter;

	/**
	 * Plain Random, used only by getRandomInt.
	 */
	private static final Random random;
	static {
		random = new Random();
	}

	/**
	 * Used by decodePackets, which fills the fields from the stream.
	 */
	private TradePacket() {
	}

	/**
	 * One-argument packets default to type 12, so they get the inner encrypted layer.
	 */
	public TradePacket(byte[] payload) {
		this(12, payload);
	}

	public TradePacket(int packetType, byte[] payload) {
		this.packetType = packetType;
		this.payload = payload;
	}

	public int getPacketType() {
		return packetType;
	}

	public byte[] getPayload() {
		return payload;
	}

	public int getPacketId() {
		return packetId;
	}

	public static void clearPendingBytes() {
		pendingBytes = null;
	}

	public static byte[] encodePackets(TradePacket[] packets, TradeRequest2 tr) {
		PacketBuilder co = new PacketBuilder();
		for (int i = 0; i < packets.length; ++i) {
			TradePacket packet = packets[i];
			if (packet.packetType == 12) {
				PacketBuilder inner = null;
				byte[] innerData = packet.payload;
				inner = new PacketBuilder();
				// Reserves 20 bytes for the digest, which is written in after the rest is built.
				inner.writeZeros(20);
				inner.writeInt(sendCounter);
				inner.writeByte(0);
				inner.writeInt(innerData.length);
				inner.writeInt(innerData.length);
				inner.writeBytes(innerData);
				// header: 20-byte digest, counter, flag byte, two lengths
				int n = 20 + 4 + 1 + 4 + 4 + innerData.length;
				if (n % 16 != 0) {
					int m = n / 16 + 1;
					inner.writeZeros(m * 16 - n);
				}
				// Derived once per session from nonce, salt and token; it is kept until reset
				// clears it or setSessionKey replaces it.
				if(sessionKey==null){
					sessionKey = CipherUtil2.hash((clientNonce + clientSalt+getSessionToken()).getBytes());
					
				}
				// The digest covers everything after the 20-byte slot and is written at offset 0;
				// decodePackets checks it the same way.
				byte[] ivBytes = CipherUtil2.digest(inner.bytesFrom(20));
				inner.setBytes(0, ivBytes);

				packet.packetId = sendCounter;
				packet.payload = CipherUtil.encrypt(inner.toByteArray(), packet.packetId);
				sendCounter++;
			}
			// Every packet's id is recorded on the request, including packets of other types,
			// whose id stays at its default.
			tr.addPacketId(packet.packetId);
			packet.streamSeq = sequence;
			packet.payloadLength = packet.payload.length;
			// Outer frame: 4-byte checksum slot, flag, type, sequence, id and two lengths (22
			// header bytes), then the payload; the checksum over everything after the slot is
			// written back into it.
			int start = co.getPosition();
			co.writeZeros(4);
			co.writeByte(packet.compressFlag);
			co.writeByte(packet.packetType);
			co.writeInt(packet.streamSeq);
			co.writeInt(packet.packetId);
			co.writeInt(packet.payloadLength);
			co.writeInt(packet.payload.length);
			co.writeBytes(packet.payload);
			int rt = Checksum.compute(co.bytesFrom(start + 4));
			co.setInt(start, rt);
		}
		return co.toByteArray();
	}

	/**
	 * Returns the complete packets found so far, or null if none are complete or a frame is bad.
	 */
	public static TradePacket[] decodePackets(byte[] bytes) {
		PacketBuilder ci = new PacketBuilder();
		if (pendingBytes == null || pendingBytes.length == 0) {
			ci.writeBytes(bytes);
		} else {
			ci.writeBytes(pendingBytes);
			ci.writeBytes(bytes);
		}
		ci.seek(0);
		Vector v = new Vector(1);
		do {
			int n = ci.getPosition();
			// 22 bytes are one outer header: checksum 4, flag 1, type 1, and four 4-byte ints.
			if (!ci.hasAvailable(22)) {
				// keep the incomplete header until more bytes arrive
				pendingBytes = ci.bytesFrom(n);
				break;
			}
			TradePacket packet = new TradePacket();
			int exceptedChecksum = ci.readInt();
			int currentPosition = ci.getPosition();
			packet.compressFlag = ci.readByte();
			packet.packetType = ci.readByte();
			packet.streamSeq = ci.readInt();
			packet.packetId = ci.readInt();
			packet.payloadLength = ci.readInt();
			int payloadLen = ci.readInt();
			// Negative lengths drop the buffer and return null, which discards packets already
			// parsed in this call.
			if (payloadLen < 0 || packet.payloadLength < 0) {
				pendingBytes = null;
				return null;
			}
			if (!ci.hasAvailable(payloadLen)) {
				// keep the incomplete packet until more bytes arrive; the complete ones before it are returned now
				pendingBytes = ci.bytesFrom(n);
				break;
			}
			pendingBytes = null;
			packet.payload = ci.readBytes(payloadLen);
			// The checksum is recomputed over the flag byte through the end of the payload,
			// matching what encodePackets covers.
			byte[] buf = ci.getBytes(currentPosition, ci.getPosition() - currentPosition);
			int checksum = Checksum.compute(buf);
			if (checksum != exceptedChecksum) {
				pendingBytes = null;
				return null;
			}
			sequence = packet.streamSeq;
			if (packet.compressFlag != 0) {
				// Decompressed to the declared payloadLength.
				packet.payload = Decompressor.decompress(packet.payload, packet.payloadLength);
			}
			if (packet.packetType == 12) {
				packet.payload = CipherUtil.decrypt(packet.payload, packet.packetId);
				PacketBuilder inner = new PacketBuilder(packet.payload);
				// 16 digest bytes plus the skipped int make up the 20-byte digest slot.
				byte[] value = inner.readBytes(16);
				inner.readInt();
				if (!bytesEqual(value, CipherUtil2.digest(inner.bytesFrom(20)))) {
					return null;
				}
				inner.readInt();
				int isComPress = inner.readByte();
				int payloadLength = inner.readInt();
				// Reading exactly innerLen bytes drops the zero padding added at encode time.
				int innerLen = inner.readInt();
				if (payloadLength < 0 || innerLen < 0 || !inner.hasAvailable(innerLen)) {
					return null;
				}
				packet.payload = inner.readBytes(innerLen);
				if (isComPress != 0) {
					packet.payload = Decompressor.decompress(packet.payload, payloadLength);
				}
			}
			v.addElement(packet);
		} while (ci.hasMore());
		if (v.isEmpty()) {
			return null;
		}
		TradePacket[] packets = new TradePacket[v.size()];
		for (int i = 0; i < packets.length; ++i) {
			packets[i] = (TradePacket) v.elementAt(i);
		}
		return packets;
	}

	/**
	 * Compares only the first bts1.length bytes, so the 16-byte value read in decodePackets is
	 * checked against the start of the digest.
	 */
	public static boolean bytesEqual(byte[] bts1, byte[] bts2) {
		for (int i = 0; i < bts1.length; ++i) {
			if (bts1[i] != bts2[i]) {
				return false;
			}
		}
		return true;
	}

	public static boolean checkResponse(TradePacket packet,Context context) {
		if (packet == null) {
			Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		}
		return true;
	}

	public static byte[] getSessionKey() {
		return sessionKey;
	}
	/**
	 * Nonce and salt are created once and kept until reset; only the salt is RSA-encrypted into
	 * encryptedNonce. Exceptions are printed, not thrown.
	 */
	public static void initRsaKey(PublicKey mPublicKey) {
		Cipher cipher=null;
		
		try {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		} catch (NoSuchAlgorithmException e) {
			Functions.printException(e);
		} catch (NoSuchPaddingException e) {
			Functions.printException(e);
		}
		try {
			cipher.init(Cipher.ENCRYPT_MODE, mPublicKey);
		} catch (InvalidKeyException e) {
			Functions.printException(e);
		}
		if (clientNonce == null) {
			clientNonce = randomString(16, 0);
		}
		if (clientSalt == null) {
			clientSalt = randomString(16, 0);
		}
		try {
			encryptedNonce=cipher.doFinal(clientSalt.getBytes())  ;
		} catch (IllegalBlockSizeException e) {
			Functions.printException(e);
		} catch (BadPaddingException e) {
			Functions.printException(e);
		}

	}
	/**
	 * Type 0: each character is by coin flip a letter, upper case from 65 or lower case from 97
	 * plus 0 to 25, or a digit. Type 1 gives only digits, and any other type returns an empty
	 * string.
	 */
	public static String randomString(int length, int type) {
		String value = "";
		int i = 0;
		Random r = new SecureRandom();
		for (; i < length; i++) {
			if (type == 0) {
				String t = (r.nextInt(2) % 2 == 0) ? "char" : "num";
				if ("char".equalsIgnoreCase(t)) {
					int nextInt = r.nextInt(2) % 2 == 0 ? 65 : 97;
					value += (char) (nextInt + r.nextInt(26));
				} else if ("num".equalsIgnoreCase(t)) {
					value += String.valueOf(r.nextInt(10));
				}
			} else if (type == 1) {
				value += String.valueOf(r.nextInt(10));
			}
		}
		return value;
	}
	/**
	 * Sets the sequence and the token that the session key is derived from.
	 */
	public static void setSession(int sequence, String sessionToken) {
		TradePacket.sequence = sequence;
		TradePacket.sessionToken = sessionToken;
		
	}
	public static String getSessionToken() {
		return sessionToken;
	}
	/** The text in exactly length bytes: cut, or padded with zeros (old-protocol handshake fields). */
	public static byte[] toFixedBytes(String text, int length) {
		// Example: "abc" with length 5 gives a, b, c, 0, 0; a null text gives all zeros. The
		// string is encoded with the platform default charset.
		byte[] out = new byte[length];
		if (text != null) {
			byte[] b = text.getBytes();
			System.arraycopy(b, 0, out, 0, Math.min(b.length, length));
		}
		return out;
	}

	public static byte[] createRandomBytes(int length) {
		byte[] out = new byte[length];
		// Filled from a fresh SecureRandom on each call.
		new SecureRandom().nextBytes(out);
		return out;
	}

	public static int getRandomInt() {
		return random.nextInt();
	}

	/** Key and stream sequence agreed in the old-protocol handshake (packet 13). */
	public static void setSessionKey(byte[] key, int sequence) {
		// Presetting the key stops encodePackets from deriving one from nonce, salt and token.
		sessionKey = key;
		TradePacket.sequence = sequence;
	}
}

package anne.tx.attachment;

import anne.utils.Conversions;

import brs.LegacyException;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Byte and JSON pieces shared by the self and child relon attachments. */
final class RelonWire {

  static final int MAX_TO_LENGTH = 65535;
  static final int MAX_RECIPIENTS = 255;

  private RelonWire() {
  }

  static byte[] toBytes(String to) {
    return to == null ? new byte[0] : to.getBytes(StandardCharsets.UTF_8);
  }

  static String readTo(ByteBuffer buffer) throws LegacyException.NotValidException {
    int length = buffer.getShort() & 0xFFFF;
    if (length > buffer.remaining()) {
      throw new LegacyException.NotValidException("Invalid relon to length " + length);
    }
    byte[] bytes = new byte[length];
    buffer.get(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }

  static void putTo(ByteBuffer buffer, byte[] toBytes) {
    buffer.putShort((short) toBytes.length);
    buffer.put(toBytes);
  }

  static List<List<Long>> readRecipients(ByteBuffer buffer) throws LegacyException.NotValidException {
    int count = buffer.get() & 0xFF;
    if (count * 16 > buffer.remaining()) {
      throw new LegacyException.NotValidException("Invalid relon recipient count " + count);
    }
    List<List<Long>> recipients = new ArrayList<>(count);
    for (int i = 0; i < count; i++) {
      long id = buffer.getLong();
      long amount = buffer.getLong();
      recipients.add(Collections.unmodifiableList(Arrays.asList(id, amount)));
    }
    return Collections.unmodifiableList(recipients);
  }

  static int recipientsSize(Collection<List<Long>> recipients) {
    return 1 + 16 * recipients.size();
  }

  static void putRecipients(ByteBuffer buffer, Collection<List<Long>> recipients) {
    buffer.put((byte) recipients.size());
    for (List<Long> recipient : recipients) {
      buffer.putLong(recipient.get(0));
      buffer.putLong(recipient.get(1));
    }
  }

  /** From the (account id as decimal text, amount) entries the broadcasters build. */
  static List<List<Long>> fromEntries(Collection<Map.Entry<String, Long>> entries) {
    if (entries == null) {
      return Collections.emptyList();
    }
    if (entries.size() > MAX_RECIPIENTS) {
      throw new IllegalArgumentException("Too many relon recipients: " + entries.size());
    }
    List<List<Long>> recipients = new ArrayList<>(entries.size());
    for (Map.Entry<String, Long> entry : entries) {
      long id = new BigInteger(entry.getKey()).longValue();
      recipients.add(Collections.unmodifiableList(Arrays.asList(id, entry.getValue())));
    }
    return Collections.unmodifiableList(recipients);
  }

  static JsonArray recipientsJson(Collection<List<Long>> recipients) {
    JsonArray array = new JsonArray();
    for (List<Long> recipient : recipients) {
      JsonArray pair = new JsonArray();
      pair.add(Convert.toUnsignedLong(recipient.get(0)));
      pair.add(recipient.get(1));
      array.add(pair);
    }
    return array;
  }

  static List<List<Long>> recipientsFromJson(JsonElement element) throws LegacyException.NotValidException {
    if (element == null || element.isJsonNull()) {
      return Collections.emptyList();
    }
    List<List<Long>> recipients = new ArrayList<>();
    for (JsonElement pairElement : element.getAsJsonArray()) {
      JsonArray pair = pairElement.getAsJsonArray();
      Long id = Conversions.getSignedLong(pair.get(0).getAsString());
      if (id == null) {
        throw new LegacyException.NotValidException("Invalid relon recipient " + pair);
      }
      recipients.add(Collections.unmodifiableList(Arrays.asList(id, pair.get(1).getAsLong())));
    }
    if (recipients.size() > MAX_RECIPIENTS) {
      throw new LegacyException.NotValidException("Too many relon recipients: " + recipients.size());
    }
    return Collections.unmodifiableList(recipients);
  }

  static long idFromJson(JsonObject json, String key) throws LegacyException.NotValidException {
    JsonElement element = json.get(key);
    Long value = element == null ? null : Conversions.getSignedLong(element.getAsString());
    if (value == null) {
      throw new LegacyException.NotValidException("Relon attachment without " + key);
    }
    return value;
  }

  /** The id that the "to" text names, or null when it is no number. */
  static Long toA(String to) {
    if (to == null || to.isEmpty()) {
      return null;
    }
    try {
      return Conversions.getSignedLong(to);
    } catch (RuntimeException e) {
      return null;
    }
  }
}

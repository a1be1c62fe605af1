-- An anblelon's key is seeded from "anbl_id:nid" (DBHelper.makeOrGetUniqueAmblStrID,
-- NeuronHelper.insertNewNeuron_INCEPTION), as Conversions.getSeededLongFromString makes it: the first
-- 8 bytes of the SHA-256, little-endian, as a signed long. Rows stored under the older key (seeded
-- from the sum of the two ids) get the new one, so a later link of the same pair meets its row.
UPDATE anblelons
SET anblelons_id = CAST(
    CAST(CONV(HEX(REVERSE(UNHEX(LEFT(SHA2(CONCAT(anbl_id, ':', nid), 256), 16)))), 16, 10) AS DECIMAL(20))
    - IF(CONV(SUBSTRING(SHA2(CONCAT(anbl_id, ':', nid), 256), 15, 2), 16, 10) >= 128, 18446744073709551616, 0)
    AS SIGNED);

/*
 * Keeps a binary Merkle tree whose leaves are hashed with a 0x00 prefix and whose parent nodes
 * hash two children with a 0x01 prefix. Every level is stored in one flat list, and each addLeaf
 * rebuilds that list from the leaves, so the root always reflects all leaves added so far.
 * generateProof walks the same flat layout to collect sibling hashes with left/right flags, and
 * verifyProof or verifyProofWithRoot rehashes upward along them. One MessageDigest is reset and
 * reused by every hashing call, so calls on a single instance must not run concurrently.
 */
package anne.ANNEDARK;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class MerkleTree {
    private final List<byte[]> leaves = new ArrayList<>();
    /**
     * Levels are stored leaves first, then each parent level in order; a level starting at
     * levelStart holds levelSize nodes, and the root is the final entry.
     */
    private final List<byte[]> tree = new ArrayList<>();
    private byte[] root;
    private final MessageDigest hashFunction;

    public MerkleTree(MessageDigest hashFunction) {
        this.hashFunction = hashFunction;
        // An empty tree's root is a zero-filled array of the digest length; clear and rebuildTree
        // reset it the same way.
        this.root = new byte[hashFunction.getDigestLength()];
    }

    public void addLeaf(byte[] data) {
        byte[] leafHash = hash(data);
        leaves.add(leafHash);
        // Every addition rehashes the whole tree, so adding n leaves one at a time costs on the
        // order of n² hashes.
        rebuildTree();
    }

    public byte[] getRoot() {
        return copyArray(root);
    }

    public String getRootHex() {
        return bytesToHex(root);
    }

    public MerkleProof generateProof(byte[] leaf) {
        byte[] leafHash = hash(leaf);
        // The search returns the first match, so a leaf added twice always proves the earlier
        // position.
        int leafIndex = findLeafIndex(leafHash);
        if (leafIndex == -1) {
            throw new IllegalArgumentException("Leaf not found in tree");
        }

        List<byte[]> path = new ArrayList<>();
        List<Boolean> leftFlags = new ArrayList<>();
        int index = leafIndex;
        int levelStart = 0;
        int levelSize = leaves.size();

        // Example with 5 leaves and leafIndex 4: on level size 5 the sibling 5 is out of range, so
        // the node pairs with itself; on size 3 the index is 2 and again pairs with itself; on
        // size 2 the index is 1, its sibling is 0 and the flag is false; the path ends with 3
        // entries.
        while (levelSize > 1) {
            // XOR with 1 flips the lowest bit to give the other member of the pair, so 4 gives 5
            // and 5 gives 4.
            int siblingIndex = index ^ 1;

            if (siblingIndex < levelSize) {
                path.add(copyArray(tree.get(levelStart + siblingIndex)));
                // True when the current node is the even, left child, which means it goes first
                // when the parent is hashed.
                leftFlags.add((index & 1) == 0);
            } else {
                // Odd node is paired with itself, as in rebuildTree
                path.add(copyArray(tree.get(levelStart + index)));
                leftFlags.add((index & 1) == 0);
            }

            index >>= 1;
            levelStart += levelSize;
            // The parent level holds ceil(levelSize / 2) nodes, the same as in rebuildTree: 5
            // leaves give levels of 5, 3, 2 and 1.
            levelSize = (levelSize + 1) >> 1;
        }

        return new MerkleProof(copyArray(leafHash), path, leftFlags, leafIndex);
    }

    public boolean verifyProof(byte[] leaf, MerkleProof proof) {
        if (proof == null || proof.path == null || proof.leftFlags == null) {
            return false;
        }

        // A null leaf skips this comparison, so the walk starts from proof.leafHash alone.
        if (leaf != null && !arraysEqual(hash(leaf), proof.leafHash)) {
            return false;
        }

        byte[] currentHash = copyArray(proof.leafHash);

        // leftFlags must have at least as many entries as path, or the get call throws.
        for (int i = 0; i < proof.path.size(); i++) {
            byte[] sibling = proof.path.get(i);
            boolean isLeft = proof.leftFlags.get(i);

            // This uses the same 0x01 prefix and child order as hashPair, so recomputed parents
            // match the stored ones.
            hashFunction.reset();
            hashFunction.update((byte) 0x01);
            if (isLeft) {
                hashFunction.update(currentHash);
                hashFunction.update(sibling);
            } else {
                hashFunction.update(sibling);
                hashFunction.update(currentHash);
            }
            currentHash = hashFunction.digest();
        }

        // The proof is checked against this tree's current root, so it stops matching once a later
        // addLeaf changes the root.
        return arraysEqual(currentHash, root);
    }

    public static boolean verifyProofWithRoot(byte[] leaf, MerkleProof proof, 
                                              byte[] expectedRoot, MessageDigest hashFunction) {
        if (proof == null || proof.path == null || proof.leftFlags == null) {
            return false;
        }

        // Unlike verifyProof, the leaf is always hashed and compared here; the digest passed in
        // must be the algorithm that built the tree.
        byte[] currentHash = hash(leaf, hashFunction);
        
        if (!arraysEqual(currentHash, proof.leafHash)) {
            return false;
        }

        for (int i = 0; i < proof.path.size(); i++) {
            byte[] sibling = proof.path.get(i);
            boolean isLeft = proof.leftFlags.get(i);

            hashFunction.reset();
            hashFunction.update((byte) 0x01);
            if (isLeft) {
                hashFunction.update(currentHash);
                hashFunction.update(sibling);
            } else {
                hashFunction.update(sibling);
                hashFunction.update(currentHash);
            }
            currentHash = hashFunction.digest();
        }

        return arraysEqual(currentHash, expectedRoot);
    }

    public int size() {
        return leaves.size();
    }

    public int height() {
        if (leaves.isEmpty()) {
            return 0;
        }
        // Gives ceil(log2 n), the path length of each proof: 1 leaf gives 0 and 5 leaves give 3.
        return (int) Math.ceil(Math.log(leaves.size()) / Math.log(2));
    }

    public boolean isEmpty() {
        return leaves.isEmpty();
    }

    public void clear() {
        leaves.clear();
        tree.clear();
        root = new byte[hashFunction.getDigestLength()];
    }

    public List<byte[]> getLeaves() {
        List<byte[]> copy = new ArrayList<>();
        for (byte[] leaf : leaves) {
            copy.add(copyArray(leaf));
        }
        return copy;
    }

    private void rebuildTree() {
        tree.clear();
        if (leaves.isEmpty()) {
            root = new byte[hashFunction.getDigestLength()];
            return;
        }

        tree.addAll(leaves);
        int levelStart = 0;
        int levelSize = leaves.size();

        while (levelSize > 1) {
            for (int i = 0; i < levelSize; i += 2) {
                byte[] left = tree.get(levelStart + i);
                // A final unpaired node is hashed with itself: on a level of 3 nodes a, b, c, the
                // parents are hashPair(a, b) and hashPair(c, c).
                byte[] right = (i + 1 < levelSize) ?
                        tree.get(levelStart + i + 1) : left;

                tree.add(hashPair(left, right));
            }
            levelStart += levelSize;
            levelSize = (levelSize + 1) / 2;
        }

        if (!tree.isEmpty()) {
            // Leaves are non-empty at this point, so the last entry is the single node of the top
            // level.
            root = tree.get(tree.size() - 1);
        } else {
            root = new byte[hashFunction.getDigestLength()];
        }
    }

    private byte[] hash(byte[] data) {
        hashFunction.reset();
        // The 0x00 leaf prefix and the 0x01 pair prefix keep a leaf hash from ever equalling a
        // parent hash taken over the same bytes.
        hashFunction.update((byte) 0x00);
        return hashFunction.digest(data);
    }

    private static byte[] hash(byte[] data, MessageDigest hashFunction) {
        hashFunction.reset();
        hashFunction.update((byte) 0x00);
        return hashFunction.digest(data);
    }

    private byte[] hashPair(byte[] left, byte[] right) {
        hashFunction.reset();
        hashFunction.update((byte) 0x01);
        hashFunction.update(left);
        hashFunction.update(right);
        return hashFunction.digest();
    }

    private int findLeafIndex(byte[] leafHash) {
        for (int i = 0; i < leaves.size(); i++) {
            if (arraysEqual(leaves.get(i), leafHash)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean arraysEqual(byte[] a, byte[] b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (a.length != b.length) return false;

        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) return false;
        }
        return true;
    }

    private static byte[] copyArray(byte[] original) {
        if (original == null) return null;
        byte[] copy = new byte[original.length];
        System.arraycopy(original, 0, copy, 0, original.length);
        return copy;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a signed byte into 0 to 255; a byte of 0x0a becomes "a" and
            // is padded to "0a".
            String hex = Integer.toHexString(0xff & b);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    public static class MerkleProof {
        public final byte[] leafHash;
        public final List<byte[]> path;
        public final List<Boolean> leftFlags;
        public final int leafIndex;

        /**
         * Entry i of path and entry i of leftFlags describe the same level, counted from the leaf
         * upward; the lists are stored as given, not copied.
         */
        public MerkleProof(byte[] leafHash, List<byte[]> path, List<Boolean> leftFlags, int leafIndex) {
            this.leafHash = leafHash;
            this.path = path;
            this.leftFlags = leftFlags;
            this.leafIndex = leafIndex;
        }

        @Override
        public String toString() {
            return String.format("MerkleProof{leafIndex=%d, pathSize=%d}", leafIndex, path.size());
        }
    }
}

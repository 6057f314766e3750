/*
 * Stores elements in a Vector and hands every Collection operation straight to it, so the class
 * only changes how it is serialized. When written, the Vector is turned into object bytes and
 * gzip-compressed into vectorBytes, and only that byte array goes out through default
 * serialization. When read, the bytes are restored first, then decompressed and deserialized back
 * into the Vector.
 */
package ca.gc.cra.db.util.misc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipCollection implements Collection, Serializable
{
  private static final long serialVersionUID = 2579875328124197827L;

  /**
   * Marked transient so default serialization skips it; its contents travel only as the compressed
   * vectorBytes.
   */
  private transient Vector mvVector;
  private byte[] vectorBytes;

  /**
   * Keeps the given Vector itself, so later changes made through the caller's reference show up in
   * this collection too.
   */
  public ZipCollection(Vector avVector)
  {
    super();
    mvVector = avVector;
  }

  public ZipCollection()
  {
    super();
    mvVector = new Vector();
  }

  public int size()
  {
    return mvVector.size();
  }

  public boolean isEmpty()
  {
    return mvVector.isEmpty();
  }

  public Iterator iterator()
  {
    return mvVector.iterator();
  }

  public Object[] toArray()
  {
    return mvVector.toArray();
  }

  public Object[] toArray(Object[] a)
  {
    return mvVector.toArray(a);
  }

  public boolean add(Object o)
  {
    return mvVector.add(o);
  }

  public boolean containsAll(Collection acoCollection)
  {
    return mvVector.containsAll(acoCollection);
  }

  public boolean addAll(Collection acoCollection)
  {
    return mvVector.addAll(acoCollection);
  }

  public boolean removeAll(Collection acoCollection)
  {
    return mvVector.removeAll(acoCollection);
  }

  public boolean retainAll(Collection acoCollection)
  {
    return mvVector.retainAll(acoCollection);
  }

  public void clear()
  {
    mvVector.clear();
  }

  public int hashCode()
  {
    return mvVector.hashCode();
  }

  /**
   * Only another ZipCollection with equal elements in the same order counts as equal; hashCode
   * uses the same Vector, so the two stay consistent.
   */
  public synchronized boolean equals(Object aObject)
  {
    if (aObject == this)
      return true;

    if (!(aObject instanceof ZipCollection))
      return false;

    ZipCollection aZipCollection = (ZipCollection)aObject;
    return this.mvVector.equals(aZipCollection.mvVector);
  }

  public boolean remove(Object aObject)
  {
    return mvVector.remove(aObject);
  }

  public boolean contains(Object aObject)
  {
    return mvVector.contains(aObject);
  }

  private void writeObject(ObjectOutputStream out) throws IOException
  {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
    ObjectOutputStream objectOutputStream = new ObjectOutputStream(gzipOutputStream);
    objectOutputStream.writeObject(mvVector);
    objectOutputStream.flush();
    // Closing finishes the gzip stream and writes its trailer; taking the bytes after only a flush
    // would give incomplete gzip data.
    objectOutputStream.close();
    vectorBytes = byteArrayOutputStream.toByteArray();

    // vectorBytes must be filled before this call, since it is the only field default
    // serialization writes.
    out.defaultWriteObject();
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    // Restores vectorBytes first; the gzip stream below needs it to rebuild mvVector.
    in.defaultReadObject();

    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(vectorBytes);
    GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream);
    ObjectInputStream objectInputStream = new ObjectInputStream(gzipInputStream);
    mvVector = (Vector)objectInputStream.readObject();
    objectInputStream.close();
  }

}

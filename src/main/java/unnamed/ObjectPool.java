/*
 * Holds an object array whose length is fixed by the constructor's size.
 */
package unnamed;

public abstract class ObjectPool
{
  public ObjectPool(int size)
  {
    this.values = new Object[size];
  }

  public Object[] values;
}

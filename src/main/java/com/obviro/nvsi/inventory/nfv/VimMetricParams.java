package com.obviro.nvsi.inventory.nfv;

import com.obviro.nvsi.transport.BaseOutParams;

/**
 * How much CPU, memory and disk of a virtual infrastructure manager (VIM) is used, free and
 * reserved.
 */
public class VimMetricParams extends BaseOutParams
{
  private static final long serialVersionUID = 1L;

  /**
   * All nine figures start at 0. They are set only in threes through setCpu, setMem and setDisk,
   * so used, free and reserved of a resource always change together.
   */
  private float usedCpu;
  private float freeCpu;
  private float reservedCpu;
  private float usedMem;
  private float freeMem;
  private float reservedMem;
  private float usedDisk;
  private float freeDisk;
  private float reservedDisk;

  public float getUsedCpu()
  {
    return usedCpu;
  }

  public float getFreeCpu()
  {
    return freeCpu;
  }

  public float getReservedCpu()
  {
    return reservedCpu;
  }

  /**
   * The arguments go in the order used, free, reserved; all three are floats, so swapped arguments
   * compile and store the wrong figures.
   */
  public void setCpu(float used, float free, float reserved)
  {
    this.usedCpu = used;
    this.freeCpu = free;
    this.reservedCpu = reserved;
  }

  public float getUsedMem()
  {
    return usedMem;
  }

  public float getFreeMem()
  {
    return freeMem;
  }

  public float getReservedMem()
  {
    return reservedMem;
  }

  public void setMem(float used, float free, float reserved)
  {
    this.usedMem = used;
    this.freeMem = free;
    this.reservedMem = reserved;
  }

  public float getUsedDisk()
  {
    return usedDisk;
  }

  public float getFreeDisk()
  {
    return freeDisk;
  }

  public float getReservedDisk()
  {
    return reservedDisk;
  }

  public void setDisk(float used, float free, float reserved)
  {
    this.usedDisk = used;
    this.freeDisk = free;
    this.reservedDisk = reserved;
  }
}

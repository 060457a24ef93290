// Stand-in for the low-code platform: opens a basedata form on one object.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}

/* Stand-in for the platform: the base of form models, with batch row creation. */
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {
    public abstract void batchCreateNewEntryRow(String entry, TableValueSetter setter);
}

// Stands in for the platform's IDataEntityProperty: a named field of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}

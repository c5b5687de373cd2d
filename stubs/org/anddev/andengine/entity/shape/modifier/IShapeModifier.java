// Stand-in for AndEngine's IShapeModifier: a modifier of a shape (position, scale, alpha...).
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.util.modifier.IModifier;

public interface IShapeModifier extends IModifier<IShape> {
}

/*
 * Defines a placeable furniture entry and a fixed in-code catalog split by category. Each entry
 * carries its size in meters, a four-component color, optional asset paths for a model and its
 * textures, and flags for wall attachment and width or height scaling. In the shown entries, asset
 * paths are set only for the OBJ_MODEL type; box entries rely on dimensions and color alone. The
 * companion functions build new lists and entries on every call, so each caller gets its own
 * instances.
 */
package com.syrotor.app.ar.model

/**
 * Because color is a FloatArray, the generated equals and hashCode compare it by reference, so two
 * entries with equal color values in separate arrays are not equal; copy() keeps the same array.
 */
data class FurnitureObject(
    val id: String,
    val name: String,
    val category: Category,
    val objectType: ObjectType,
    val dimensions: Dimensions,
    val color: FloatArray = floatArrayOf(0.8f, 0.8f, 0.8f, 1.0f), // Color por defecto
    val objPath: String? = null,
    val albedoPath: String? = null,
    val normalPath: String? = null,
    val metallicPath: String? = null,
    val roughnessPath: String? = null,
    val aoPath: String? = null,
    val wallAttached: Boolean = false, // Flag opcional: objeto pegado a la pared
    val allowWidthScale: Boolean = false,   // Permitir slider de ancho
    val allowHeightScale: Boolean = false,
) {
    /**
     * Each companion getter returns entries of a single category; for example, getPacks yields
     * only PACK entries.
     */
    enum class Category {
        BATHROOM, KITCHEN, FURNITURE, PACK
    }

    /**
     * In the shown catalog, SIMPLE_BOX entries leave every asset path null, while the OBJ_MODEL
     * entry sets objPath and albedoPath.
     */
    enum class ObjectType {
        SIMPLE_BOX, OBJ_MODEL
    }

    data class Dimensions(
        val width: Float,   // Ancho en metros
        val height: Float,  // Alto en metros
        val depth: Float    // Profundidad en metros
    )

    companion object {

        /**
         * Holds one wall-attached toilet model with both scale flags off; its normal, metallic,
         * roughness and ao paths stay null.
         */
        fun getBathroomObjects(): List<FurnitureObject> {
            return listOf(
                FurnitureObject(
                    id = "toilet_modern",
                    name = "Inodoro Moderno",
                    category = Category.BATHROOM,
                    objectType = ObjectType.OBJ_MODEL,
                    dimensions = Dimensions(0.5f, 0.7f, 0.6f),
                    objPath = "models/bathroom/toilet.obj",
                    albedoPath = "models/bathroom/toilet_albedo.png",
                    wallAttached = true,
                    allowWidthScale = false,
                    allowHeightScale = false
                )
            )
        }

        /**
         * Returns one green 1 m test cube built from color and dimensions only.
         */
        fun getKitchenObjects(): List<FurnitureObject> {
            return listOf(
                FurnitureObject(
                    id = "test_cube_kitchen",
                    name = "🧪 CUBO VERDE",
                    category = Category.KITCHEN,
                    objectType = ObjectType.SIMPLE_BOX,
                    dimensions = Dimensions(1.0f, 1.0f, 1.0f),
                    color = floatArrayOf(0.0f, 1.0f, 0.0f, 1.0f),
                    allowWidthScale = false,   // Permitir slider de ancho
                    allowHeightScale = false
                )
            )
        }

        /**
         * Returns one blue 1 m test cube, built the same way as the kitchen one.
         */
        fun getFurnitureObjects(): List<FurnitureObject> {
            return listOf(
                FurnitureObject(
                    id = "test_cube_furniture",
                    name = "🧪 CUBO AZUL",
                    category = Category.FURNITURE,
                    objectType = ObjectType.SIMPLE_BOX,
                    dimensions = Dimensions(1.0f, 1.0f, 1.0f),
                    color = floatArrayOf(0.0f, 0.0f, 1.0f, 1.0f),
                    allowWidthScale = false,   // Permitir slider de ancho
                    allowHeightScale = false
                )
            )
        }

        /**
         * Returns three box entries: a 1.5 m yellow cube and two 1 m boxes for bathroom and
         * kitchen packs, which are not assembled from the other getters' objects.
         */
        fun getPacks(): List<FurnitureObject> {
            return listOf(
                FurnitureObject(
                    id = "test_cube_pack",
                    name = "🧪 CUBO AMARILLO",
                    category = Category.PACK,
                    objectType = ObjectType.SIMPLE_BOX,
                    dimensions = Dimensions(1.5f, 1.5f, 1.5f),
                    color = floatArrayOf(1.0f, 1.0f, 0.0f, 1.0f),
                    allowWidthScale = false,   // Permitir slider de ancho
                    allowHeightScale = false
                ),
                FurnitureObject(
                    id = "bathroom_pack",
                    name = "Baño Completo",
                    category = Category.PACK,
                    objectType = ObjectType.SIMPLE_BOX,
                    dimensions = Dimensions(1.0f, 1.0f, 1.0f),
                    color = floatArrayOf(0.7f, 0.8f, 0.9f, 1.0f),
                    allowWidthScale = false,   // Permitir slider de ancho
                    allowHeightScale = false
                ),
                FurnitureObject(
                    id = "kitchen_pack",
                    name = "Cocina Completa",
                    category = Category.PACK,
                    objectType = ObjectType.SIMPLE_BOX,
                    dimensions = Dimensions(1.0f, 1.0f, 1.0f),
                    color = floatArrayOf(0.9f, 0.8f, 0.7f, 1.0f),
                    allowWidthScale = false,   // Permitir slider de ancho
                    allowHeightScale = false
                )
            )
        }
    }
}
